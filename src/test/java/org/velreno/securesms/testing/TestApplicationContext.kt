package org.velreno.securesms.testing

import org.ApplicationContext

/** The app as the tests run it: its database secret is sealed in the in-memory key store. */
class TestApplicationContext : ApplicationContext() {

  override fun onCreate() {
    FakeAndroidKeyStore.install()
    super.onCreate()
  }
}
