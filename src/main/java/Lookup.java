/**
 * Holds a single public static int array and no logic.
 */
public final class Lookup {
	public static int[] table;
}
