/*
 * STAND-IN: this is not the outside library com.planetj.math.rabinhash, which no package registry
 * serves. It holds only what Cloman's Fingerprinter calls, DEFAULT_HASH_FUNCTION and hash(char[]),
 * written from that caller. It computes a real 32-bit Rabin fingerprint: the bits of the
 * characters (16 to a character, most significant first), read as a polynomial over GF(2), are
 * reduced modulo a fixed irreducible polynomial of degree 32.
 */
package com.planetj.math.rabinhash;

public final class RabinHashFunction32 {

	/**
	 * Fingerprints modulo x^32 + x^22 + x^2 + x + 1, which is irreducible over GF(2).
	 */
	public static final RabinHashFunction32 DEFAULT_HASH_FUNCTION = new RabinHashFunction32(0x00400007);

	/**
	 * The polynomial's terms below x^32, one bit each.
	 */
	private final int polynomial;

	private RabinHashFunction32(int polynomial) {
		this.polynomial = polynomial;
	}

	/**
	 * Returns the remainder of the characters' polynomial modulo this function's polynomial.
	 */
	public int hash(char[] chars) {
		int remainder = 0;
		for (char c : chars) {
			for (int bit = 15; bit >= 0; bit--) {
				boolean carry = remainder < 0;
				remainder = (remainder << 1) | ((c >>> bit) & 1);
				if (carry) {
					remainder ^= polynomial;
				}
			}
		}
		return remainder;
	}
}
