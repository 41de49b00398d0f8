// Stand-in for Fabric Loader's pre-launch entrypoint type; the real one comes with the server.
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {
  void onPreLaunch();
}
