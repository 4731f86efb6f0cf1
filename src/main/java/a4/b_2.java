package a4;

/**
 * Implementations report a failed native library load by throwing w3.a_2.
 */
public interface b_2 {

  /** Makes sure the native library is loaded, throwing if it can't be. */
  void a() throws com.facebook.crypto.exception.CryptoInitializationException;
}
