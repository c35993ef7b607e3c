package in.verse.ipayy.crypto;

/**
 * Stand-in for the iPayy SDK's key error.
 */
public class CryptoException extends Exception {

	public CryptoException(String message) {
		super(message);
	}
}
