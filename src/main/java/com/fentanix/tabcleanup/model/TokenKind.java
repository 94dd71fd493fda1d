/*
 * Kinds of pieces that cleanup splits a tab name into.
 */
package com.fentanix.tabcleanup.model;

public enum TokenKind {
	USERNAME,
	BRACKETED,
	EMOJI,
	WORD,
	SEPARATOR
}
