/*
 * Declares an empty utility class with no members or behaviour.
 */
package me.TorsaTec.keycardredstone.Utils;

public class AnvilUtils {
	
}
