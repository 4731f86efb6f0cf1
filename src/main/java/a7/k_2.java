package a7;

import e7.l_2;

import v7.b_2;

/**
 * Registers a rollouts subscriber once the deferred component is available. Calls without user
 * metadata are ignored.
 */
public class k_2 {
  private final v7.a_2<g8.a_2> a;

  public k_2(v7.a_2<g8.a_2> rolloutsProvider) {
    this.a = rolloutsProvider;
  }

  private static void b(
      e_2 holder, b_2 rolloutsInteropProvider) {
    ((g8.a_2) rolloutsInteropProvider.get()).a("firebase", holder);
    g_2.f().b("Registering RemoteConfig Rollouts subscriber");
  }


  /**
   * Null metadata is only logged and nothing is registered. Otherwise registration waits for the
   * deferred rollouts component.
   */
  public void c(l_2 metadata) {
    if (metadata == null) {
      g_2.f().k("Didn't successfully register with UserMetadata for rollouts listener");

      return;
    }

    final e_2 holder = new e_2(metadata);
    a.a(
        rolloutsInteropProvider -> b(holder, rolloutsInteropProvider));
  }
}
