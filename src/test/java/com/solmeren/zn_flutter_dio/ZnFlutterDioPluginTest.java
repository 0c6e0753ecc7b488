/*
 * Exercises the zn_flutter_dio channel with HttpDns reading its entries from a per-test temporary
 * hosts file, whose path is passed through a system property. setUp sets that property before the
 * host starts, and tearDown undoes both steps. The tests rewrite the file between calls and expect
 * each later call to see the new entries. Plain calls go through FlutterHostExample.call, which
 * keeps only a success value. resolveDomain dispatches by hand so that it can also record which
 * thread delivered the answer.
 */
package com.solmeren.zn_flutter_dio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.sdk.android.httpdns.HttpDns;

import example.FlutterHostExample;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZnFlutterDioPluginTest {
  private File hosts;
  private FlutterEngine engine;

  @Before
  public void setUp() throws Exception {
    // The file starts empty, so the first resolveDomain case sees no HTTPDNS entry at all.
    hosts = File.createTempFile("hosts", ".txt");
    // Set before the host starts, so even a read made while plug-ins attach finds this test's
    // file.
    System.setProperty(HttpDns.HOSTS_PROPERTY, hosts.getPath());
    engine = FlutterHostExample.start(new ArrayList<>()).getFlutterEngine();
  }

  @After
  public void tearDown() {
    // Cleared so that a later test in the same JVM cannot pick up a path to a deleted file.
    System.clearProperty(HttpDns.HOSTS_PROPERTY);
    hosts.delete();
  }

  private Object call(String method, Object arguments) {
    // Reply.value is only written on success, so an error or notImplemented reply also reads as
    // null here.
    return FlutterHostExample.call(engine, "zn_flutter_dio", method, arguments).value;
  }

  /** Also checks that the answer comes on the platform main thread, as Flutter requires. */
  private Map<?, ?> resolveDomain(String domain) throws InterruptedException {
    // Slot 0 holds the result and slot 1 holds whether success ran on the main looper's thread.
    Object[] answer = new Object[2];
    engine.dispatch("zn_flutter_dio", new MethodCall("resolveDomain", Collections.singletonMap("domain", domain)),
        new MethodChannel.Result() {
          @Override
          public void success(Object result) {
            // Written before answer[0], so once the polling loop sees a result the thread check is
            // already recorded.
            answer[1] = Looper.myLooper() == Looper.getMainLooper();
            answer[0] = result;
          }

          @Override
          public void error(String code, String message, Object details) { }

          @Override
          public void notImplemented() { }
        });
    // At most 500 rounds of 10 ms, about 5 s, each idling the main looper so work posted there can
    // run.
    for (int i = 0; i < 500 && answer[0] == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(true, answer[1]);
    return (Map<?, ?>) answer[0];
  }

  @Test
  public void platformVersionAndResolveHost() throws Exception {
    assertEquals("Android 15", call("getPlatformVersion", null));
    Files.writeString(hosts.toPath(), "127.0.0.5 api.example.test\n");
    assertEquals("127.0.0.5", call("resolveHost", "api.example.test"));
    assertEquals(null, call("resolveHost", "other.example.test"));
  }

  @Test
  public void resolveDomainComparesHttpDnsWithTheSystemResolver() throws Exception {
    // No HTTPDNS entry: not hijacked, both lists empty.
    Map<?, ?> none = resolveDomain("localhost");
    assertEquals("[]", none.get("httpDnsIps").toString());
    assertEquals(false, none.get("isHijacked"));

    // Every system address is in the HTTPDNS list.
    Files.writeString(hosts.toPath(),
        "127.0.0.1 localhost\n::1 localhost\n127.0.0.9 no-such-host.invalid\n");
    Map<?, ?> clean = resolveDomain("localhost");
    assertEquals("localhost", clean.get("host"));
    // Both addresses come back in file order, IPv4 and IPv6 alike; the extra .invalid entry is
    // used by the next case.
    assertEquals("[127.0.0.1, ::1]", clean.get("httpDnsIps").toString());
    assertEquals(false, clean.get("isHijacked"));

    // The system resolver gives nothing: not hijacked.
    Map<?, ?> unresolved = resolveDomain("no-such-host.invalid");
    assertEquals("[]", unresolved.get("ipBufferIps").toString());
    assertEquals(false, unresolved.get("isHijacked"));

    // A system address missing from the HTTPDNS list.
    Files.writeString(hosts.toPath(), "127.0.0.2 localhost\n");
    Map<?, ?> hijacked = resolveDomain("localhost");
    assertEquals("[127.0.0.2]", hijacked.get("httpDnsIps").toString());
    assertEquals(true, hijacked.get("isHijacked"));
  }
}
