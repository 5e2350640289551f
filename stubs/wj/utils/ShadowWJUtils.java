package wj.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's native library, which is not part of this project: a Robolectric shadow
 * of WJUtils.call_cpp_back that prints each callback and keeps them in order, as "type|value|param".
 */
@Implements(WJUtils.class)
public class ShadowWJUtils {
	private static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implementation
	protected static void call_cpp_back(int value, String param, int type) {
		System.out.println("call_cpp_back(" + value + ", \"" + param + "\", " + type + ")");
		calls.add(type + "|" + value + "|" + param);
	}

	public static List<String> calls() {
		return calls;
	}
}
