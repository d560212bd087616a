package org.fenrelia.cloman.detector;

import com.planetj.math.rabinhash.RabinHashFunction32;

/**
 * Useful for generating fingerprints for strings using well-known 32-bit RabinHash
 *
 *
 */
public final class Fingerprinter
{
	/**
	 * Computes a 32-bit fingerprint using Rabin32
	 * @param text
	 * @return the Rabin fingerprint wrapped in a Key object
	 */
	public static Key getRabinFingerprint(String text)//for 32-bit fingerprint
	{
		RabinHashFunction32 hf32 = RabinHashFunction32.DEFAULT_HASH_FUNCTION;
		Key key = null;
		int fp;//32-bit signed value
		try{
			fp = hf32.hash(text.toCharArray());
			
			// Math.abs makes the key non-negative except for Integer.MIN_VALUE, which stays
			// negative.
			key = new Key(Math.abs(fp));
			key.setText(text);
		}catch(Exception e){
			System.out.println("Exception:"+ e.getClass());
		}
		// Null if hashing threw, for example on null text.
		return key;
	}
}
