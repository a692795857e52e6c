/*
 * Callback whose success result is the flattened response map with string keys and values.
 */
package com.evvinia.pay.callback;

import java.util.Map;

public abstract class MapCallback extends Callback<Map<String, String>> {
}
