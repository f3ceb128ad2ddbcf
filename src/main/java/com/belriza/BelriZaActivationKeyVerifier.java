/*
 * Checks a 16-digit activation key split into four blocks of four. Each first-block digit is
 * mapped through MASK, and the key passes when that mapped sum equals the plain sum of each of the
 * other three blocks and those three sums add up to a multiple of 17.
 */
package com.belriza;

public class BelriZaActivationKeyVerifier {

	final static int MASK[] ={6,9,0,3,7,1,5,2,4,8};
	
	/**
	 * The key needs at least 16 entries, and the first four must be 0–9 or the MASK lookup throws.
	 */
	public static boolean verifyActivationKey(int[] activationKey)
	{
		int first_block[] = new int[4];
		int second_block[] = new int[4];
		int third_block[] = new int[4];
		int fourth_block[] = new int[4];
		
		System.arraycopy(activationKey, 0, first_block, 0, 4);
		System.arraycopy(activationKey, 4, second_block, 0, 4);
		System.arraycopy(activationKey, 8, third_block, 0, 4);
		System.arraycopy(activationKey, 12, fourth_block, 0, 4);
		
		int[] reverse_first_block={
				MASK[first_block[0]],
				MASK[first_block[1]],
				MASK[first_block[2]],
				MASK[first_block[3]]
				};

		// All three block sums must equal one value s, and 3s divisible by 17 forces s itself to
		// be a multiple of 17; with digits 0–9 a block sums to at most 36, so s is 0, 17 or 34.
		if ((sumBlock(second_block) + sumBlock(third_block) + sumBlock(fourth_block)) % 17 == 0
				&& sumBlock(reverse_first_block) == sumBlock(second_block)
				&& sumBlock(reverse_first_block) == sumBlock(third_block) 
				&& sumBlock(reverse_first_block) == sumBlock(fourth_block) )
			return true;
		else
			return false;	
	}
	
	private static int sumBlock(int[] block)
	{
		int sum = 0;
		
		for (int i : block)
			sum += i;
		
		return sum;
	}
}
