// Stand-in for the Flutter engine's PluginRegistry (host API, not served on Maven Central).
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }
}
