package crypto;

/**
 * Implementations report a failed native library load by throwing CryptoInitializationException.
 */
public interface NativeCryptoLibrary {

  /** Makes sure the native library is loaded, throwing if it can't be. */
  void ensureCryptoLoaded() throws com.facebook.crypto.exception.CryptoInitializationException;
}
