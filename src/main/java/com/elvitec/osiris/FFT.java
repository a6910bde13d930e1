/*
 * Computes a windowed radix-2 decimation-in-time FFT of a sample vector held in timeVector,
 * writing the spectrum to freqVector and the lower half's magnitude and phase to magnitude and
 * phase. Samples are corrected in place by the DC-offset, gain and Hanning steps before the
 * transform reads them. calculateFft runs the chain: window, butterflies over bit-reversed input
 * with precomputed twiddles, then magnitude and phase, logging each stage as Matlab assignments.
 */
package com.elvitec.osiris;

public class FFT {
	Complex[] timeVector;
	Complex[] freqVector;
	Complex[] twiddles;	
	double hanningWindow[];
	double magnitude[];
	double phase[];

	FFT (double[] oneSidedVector) throws Exception {
		timeVector = new Complex[oneSidedVector.length];
		for (int idx=0; idx<oneSidedVector.length; idx++)
			timeVector[idx] = new Complex(oneSidedVector[idx], 0);
	}
	
	FFT (Complex[] completeVector) {
		// Keeps the caller's array itself, so later in-place edits change the caller's Complex
		// objects.
		timeVector = completeVector;
	}

	Complex[] reverseBinaryOrder () {
		try {
			Complex[] reversedSequence = new Complex[timeVector.length];
			for (int idx=0; idx<timeVector.length; idx++) {
				reversedSequence[idx] = timeVector[reverseBinaryNum(timeVector.length, idx)];
			}
			// Reads element 1, which every radix-2 length from 2 up has.
			MyLog.d("f2[1] = f1[reverse(n, 1)] = f1[" + reverseBinaryNum(timeVector.length, 1) + "] = " + reversedSequence[1].re + " + " + reversedSequence[1].im + "j");
			return reversedSequence;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Mirrors the low log2(n) bits of m; for n=8, m=1 (001) gives 4 (100) and m=6 (110) gives 3.
	 */
	int reverseBinaryNum (int n, int m) {
		int num = 0;
		for (int bitIndex=1; bitIndex <= log2(n); bitIndex++) {
			// mirror bit (log2(n)-bitIndex) of m onto bit (bitIndex-1)
			if ((m & (1 << (log2(n)-bitIndex))) != 0)
				num |= 1 << (bitIndex-1);
		}
		return num;
	}
	
	Complex[] fft (double sampleTimeInterval, double dcOffset, boolean normalize) {
		if (isRadix2(timeVector.length))
			calculateFft();
		return null;
	}

	void adjustTimeDomainDcOffset (double offset) {
		if (timeVector.length > 0) {
			double total = 0;
			for (int idx=0; idx<timeVector.length; idx++)
				total += timeVector[idx].re;
			// Shifts by the mean minus offset, so the new mean equals offset: samples 1 and 3 with
			// offset 0.5 lose 1.5 each, giving -0.5 and 1.5.
			total /= timeVector.length;
			total -= offset;
			for (int idx=0; idx<timeVector.length; idx++)
				timeVector[idx].re -= total;
		}
	}
	
	void normalizeGain (double fullScaleValue) {
		// Leaves the samples unchanged for a full-scale value within 0.01 of zero, keeping
		// division away from near-zero; only real parts are scaled.
		if (!(fullScaleValue < 0.01 && fullScaleValue > -0.01))
			for (int idx=0; idx<timeVector.length; idx++)
				timeVector[idx].re /= fullScaleValue;
	}

	void calculateFft () {
		applyHanningWindow();
		printMatlabComplexArray("x", timeVector);
		radix2TimeDecimationFft();
		printMatlabComplexArray("X", freqVector);
		calculateFreqDomainMagnitudeAndPhase();
		printMatlabDoubleArray("Mag", magnitude);
	}

	void calculateFreqDomainMagnitudeAndPhase () {
		int s = timeVector.length/2;
		magnitude = new double[s];
		phase = new double[s];
		for (int idx=0; idx<s; idx++) {
			// Only the first N/2 bins are kept, each halved.
			magnitude[idx] = (Math.sqrt(freqVector[idx].re*freqVector[idx].re + freqVector[idx].im*freqVector[idx].im)/2);
			phase[idx] = Math.atan2(-freqVector[idx].im, freqVector[idx].re);
		}
	}
	
	void applyHanningWindow () {
		// The window is built once and reused, sized by the vector length at that first call.
		if (hanningWindow == null)
			generateHanning(false);
		applyHanning();
	}
	
	void smoothFrequencySpectrum () {
	}

	void generateHanning (boolean symmetric) {
		int n;
		if (symmetric)
			n = timeVector.length - 1;
		else
			n = timeVector.length;
		hanningWindow = new double[timeVector.length];
		int halfWindowLength;
		if (n%2 == 0) {
			halfWindowLength = n/2;
			for (int idx=0; idx<halfWindowLength; idx++)
				hanningWindow[idx] = 0.5-(0.5*Math.cos((2*Math.PI*(idx+1))/(n+1)));
			// For N=4, non-symmetric, the second half copies w[1], w[0] into slots 2 and 3.
			int x = halfWindowLength-1;
			for (int idx=halfWindowLength; idx<n; idx++) {
				hanningWindow[idx] = hanningWindow[x];
				x--;
			}
		} else {
			halfWindowLength = (n+1)/2;
			for (int idx=0; idx<halfWindowLength; idx++)
				hanningWindow[idx] = 0.5-(0.5*Math.cos((2*Math.PI*(idx+1))/(n+1)));
			// Starting one lower skips the centre point, so an odd length repeats it only once.
			int x = halfWindowLength-2;
			for (int idx=halfWindowLength; idx<n; idx++) {
				hanningWindow[idx] = hanningWindow[x];
				x--;
			}
		}
		if (symmetric) {
			// With n=N-1 the last slot is unset; shifting right and zeroing slot 0 gives [0, 0.5,
			// 1, 0.5] for N=4.
			for (int idx=timeVector.length-1; idx>=1; idx--)
				hanningWindow[idx] = hanningWindow[idx-1];
			hanningWindow[0] = 0;
		}
	}
	
	void applyHanning () {
		for (int idx=0; idx<timeVector.length; idx++)
			timeVector[idx].re *= hanningWindow[idx];
	}

	void radix2TimeDecimationFft () {
		try {
			calculateTwiddleFactors();
			Complex[] multiStageFreqVector = reverseBinaryOrder();
			freqVector = new Complex[timeVector.length];
			int halfGroupCount = timeVector.length/2;
			int comboSize = 1;
			for (int stage=0; stage < log2(timeVector.length); stage++) {
				for (int idx=0; idx<timeVector.length; idx++) {
					// comboSize is the butterfly span (1, 2, 4, ...), and a clear span bit marks
					// the upper half of a pair.
					if ((idx & comboSize) == 0) {	//two-point DFT at [even + odd.w] location
						Complex even = multiStageFreqVector[idx];
						Complex odd = multiStageFreqVector[idx+comboSize];
						// comboSize*halfGroupCount stays N/2, so the index is idx's position
						// within its group times the stride; for N=8, stage 1, idx=5 uses
						// twiddles[2].
						odd = odd.times(twiddles[(idx*halfGroupCount)%(comboSize*halfGroupCount)]);
						multiStageFreqVector[idx] = even.plus(odd);
						multiStageFreqVector[idx+comboSize] = even.minus(odd);
					}
				}
				comboSize *= 2;
				halfGroupCount /= 2;
			}
			freqVector = multiStageFreqVector;
		} catch (Exception e) {
		}
	}

	/**
	 * Needs at least 2 samples; with 2 the array has the one slot twiddles[0].
	 */
	void calculateTwiddleFactors () {
		// twiddles[k] holds the power k of e^(-j2π/N), so only the N/2 exponents the butterflies
		// index are stored.
		twiddles = new Complex[timeVector.length/2];
		twiddles[0] = new Complex(1, 0);
		Complex w = polar(1, (-2*Math.PI)/timeVector.length);
		for (int idx=1; idx<twiddles.length; idx++) {
			twiddles[idx] = w.pow(idx);
		}
	}
	
	Complex polar (double r, double angle) {
		return new Complex(r*Math.cos(angle), r*Math.sin(angle));
	}

	void printMatlabDoubleArray (String systemName, double[] array) {
		StringBuilder toMatlab = new StringBuilder();
		// Produces lines such as Mag(1:4) = [a, b, c, d] for pasting into Matlab.
		toMatlab.append(systemName).append("(1:").append(array.length).append(") = [");
		for (int idx=0; idx<array.length; idx++) {
			toMatlab.append(array[idx]);
			if (idx < array.length-1)
				toMatlab.append(", ");
		}
		toMatlab.append("]");
		MyLog.d(toMatlab.toString());
	}
	
	void printMatlabComplexArray (String systemName, Complex[] array) {
		StringBuilder toMatlab = new StringBuilder();
		toMatlab.append(systemName).append("(1:").append(array.length).append(") = [");
		for (int idx=0; idx<array.length; idx++) {
			toMatlab.append(array[idx].re + " + " + array[idx].im + "i");
			if (idx < array.length-1)
				toMatlab.append(", ");
		}
		toMatlab.append("]");
		MyLog.d(toMatlab.toString());
	}
	
	boolean isRadix2 (int size) {
		// A power of two has one set bit, so size&(size-1) clears it to zero: 8&7 is 0, but 6&5 is
		// 4.
		if (size > 0 && ((size & (size-1)) == 0))
			return true;
		else
			return false;
	}
	
	int log2 (int val) {
		int num = 0;
		while (val > 0) {
			val >>= 1;
			num++;
		}
		// The loop counts bits, one more than the floor log2: 8 takes four shifts and gives 3, and
		// 0 gives -1.
		num--;
		return num;
	}
}
