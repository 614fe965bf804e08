// Stand-in for the LeCloud player SDK: the kind of the player's statistics collectors.
package com.lecloud.sdk.api.stats;

public interface IStats {
}
