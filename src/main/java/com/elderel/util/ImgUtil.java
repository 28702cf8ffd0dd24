/*
 * Declares an empty utility class with no members or behaviour.
 */
package com.elderel.util;

public class ImgUtil {
}
