package com.brabelia.test_ecommerce;

/**
 * Declares no fields or methods. The notes cross sandbox or live with good or bad data and token.
 */
public class TestPayPalIntegration {

	// PayPal web call to sandbox good data
	// PayPal web call to sandbox bad data
	// PayPal web call to sandbox good token
	// PayPal web call to sandbox bad token
	// PayPal web call to real good data
	// PayPal web call to real bad data
	// PayPal web call to real good token
	// PayPal web call to real bad token
	
}
