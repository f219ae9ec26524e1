// Part of the server stand-in (see StubServer): one record of the Store, or one object of an answer.
package stubserver;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class Row extends LinkedHashMap<String, Object> {

	/** The value as text; "" when missing. */
	public String s(String k) {
		Object v = get(k);
		return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
	}

	/** The value as a number; 0 when missing. */
	public BigDecimal n(String k) {
		return s(k).isEmpty() ? BigDecimal.ZERO : new BigDecimal(s(k));
	}

	/** Puts key, value, key, value, ... and returns this row. */
	public Row with(Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			put((String) kv[i], kv[i + 1]);
		return this;
	}
}
