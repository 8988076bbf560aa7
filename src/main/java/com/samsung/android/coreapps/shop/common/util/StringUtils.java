/*
 * Concatenates the string forms of any values into one String, reusing StringBuilders from a
 * shared commons-pool stack pool that empties each builder when it is returned.
 */
package com.samsung.android.coreapps.shop.common.util;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;

public class StringUtils {

	// ------------------------------------------------------------
	// Static Field
	// ------------------------------------------------------------
	private static ObjectPool<StringBuilder> sStringBuilderPool = new StackObjectPool<StringBuilder>(new StringBuilderFactory());

	// ------------------------------------------------------------
	// Public Method
	// ------------------------------------------------------------
	public static String buildString(Object... words) {
		StringBuilder builder = null;

		try {
			builder = sStringBuilderPool.borrowObject();

			for (Object word : words) {
				try {
					// A null element throws here and is written as "null", so buildString("id=",
					// 5, null) gives "id=5null".
					builder.append(word.toString());
				} catch (NullPointerException npe) {
					builder.append("null");
				}
			}
			return builder.toString();

		} catch (Exception e) {
			// Any other failure, such as the pool failing to lend a builder or words itself being
			// null, yields an empty string.
			return "";

		} finally {
			if (builder != null) {
				try {
					// The builder is returned even after a failure, and a failed return is
					// ignored.
					sStringBuilderPool.returnObject(builder);
				} catch (Exception e) {
				}
			}
		}
	}

	private static class StringBuilderFactory extends BasePoolableObjectFactory<StringBuilder> {

		@Override
		public StringBuilder makeObject() throws Exception {
			return new StringBuilder();
		}

		@Override
		public void passivateObject(StringBuilder obj) throws Exception {
			super.passivateObject(obj);

			// Clears the builder on return so the next borrower starts empty.
			obj.setLength(0);
		}
	}
}
