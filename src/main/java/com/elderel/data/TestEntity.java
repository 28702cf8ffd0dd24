/*
 * Declares an empty class with no fields or methods.
 */
package com.elderel.data;

public class TestEntity {
}
