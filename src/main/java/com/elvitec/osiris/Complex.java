/*
 * A complex number for FFT: re and im are open to FFT's in-place scaling, and every operation
 * returns a new Complex, leaving this one unchanged.
 */
package com.elvitec.osiris;

class Complex {
	double re;
	double im;

	Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	Complex plus(Complex b) {
		return new Complex(re + b.re, im + b.im);
	}

	Complex minus(Complex b) {
		return new Complex(re - b.re, im - b.im);
	}

	Complex times(Complex b) {
		return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
	}

	Complex pow(int n) {
		Complex result = new Complex(1, 0);
		for (int i = 0; i < n; i++) result = result.times(this);
		return result;
	}
}
