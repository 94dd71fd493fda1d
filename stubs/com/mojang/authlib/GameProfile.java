// Stand-in for authlib's GameProfile, written for Tab Cleanup's build, tests and launcher.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
