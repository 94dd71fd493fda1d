/*
 * One piece of a split tab name, with whether cleanup kept it.
 */
package com.fentanix.tabcleanup.model;

public record TabToken(TokenKind kind, TokenRole role, String text, boolean kept) {
}
