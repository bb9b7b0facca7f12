/*
 * Immutable value type for a saved firewall profile: package set, firewall mode, per-app modes as
 * JSON, system-app visibility, creation time, icon and tile slot. copy builds a changed instance
 * with the same identity, and equals, hashCode and toString cover all nine fields.
 */
package unnamed;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * Data class representing a reusable firewall configuration profile.
 * Stores a named set of package names so users can quickly
 * switch between different configurations.
 */
public final class Profile
{
     public final String id;
     public final String name;
     public final Set packages;
     public final String firewallMode;
     public final String appModesJson;
     public final boolean showSystemApps;
     /**
      * copy always carries this over unchanged.
      */
     public final long createdAt;
     public final String icon;
    public final int tileSlot;

    public Profile(
            String id,
            String name,
            Set packages,
            String firewallMode,
            String appModesJson,
            boolean showSystemApps,
            long createdAt,
            String icon,
            int tileSlot)
    {
        this.id = id;
        this.name = name;
        this.packages = packages;
        this.firewallMode = firewallMode;
        this.appModesJson = appModesJson;
        this.showSystemApps = showSystemApps;
        this.createdAt = createdAt;
        this.icon = icon;
        this.tileSlot = tileSlot;
    }

    // Bits of mask select which fields keep the values of the given profile
    public static Profile copy(Profile profile, String name, Set packages, String firewallMode, String appModesJson, boolean showSystemApps, String icon, int tileSlot, int mask)
    {
        // id and createdAt always come from profile, whatever the mask.
        String id = profile.id;
        // Example: mask 6 (2 | 4) keeps name and packages from profile and takes firewallMode,
        // appModesJson, showSystemApps, icon and tileSlot from the arguments.
        if ((mask & 2) != 0)
        {
            name = profile.name;
        }
        if ((mask & 4) != 0)
        {
            packages = profile.packages;
        }
        if ((mask & 8) != 0)
        {
            firewallMode = profile.firewallMode;
        }
        if ((mask & 16) != 0)
        {
            appModesJson = profile.appModesJson;
        }
        if ((mask & 32) != 0)
        {
            showSystemApps = profile.showSystemApps;
        }
        long createdAt = profile.createdAt;
        if ((mask & 128) != 0)
        {
            icon = profile.icon;
        }
        if ((mask & 256) != 0)
        {
            tileSlot = profile.tileSlot;
        }
        // These calls throw NullPointerException when profile or the resolved name is null.
        profile.getClass();
        name.getClass();
        return new Profile(id, name, packages, firewallMode, appModesJson, showSystemApps, createdAt, icon, tileSlot);
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof Profile)
        {
            Profile other = (Profile) obj;
            // name is compared with areEqual and the rest with equals; all nine fields must match.
            // id, packages, firewallMode, appModesJson and icon have methods called on them
            // directly, so they must be non-null here.
            return id.equals(other.id)
                    && Intrinsics.areEqual(name, other.name)
                    && packages.equals(other.packages)
                    && firewallMode.equals(other.firewallMode)
                    && appModesJson.equals(other.appModesJson)
                    && showSystemApps == other.showSystemApps
                    && createdAt == other.createdAt
                    && icon.equals(other.icon)
                    && tileSlot == other.tileSlot;
        }
        return false;
    }


    public int hashCode()
    {
        // Each step adds the next field's hash and multiplies by 31, so field order matters and
        // equal profiles hash alike; hashCode also calls name.hashCode, so name must be non-null.
        int hash = id.hashCode() * 31;
        hash = (name.hashCode() + hash) * 31;
        hash = (packages.hashCode() + hash) * 31;
        hash = (firewallMode.hashCode() + hash) * 31;
        hash = (appModesJson.hashCode() + hash) * 31;
        hash = (Boolean.hashCode(showSystemApps) + hash) * 31;
        hash = (Long.hashCode(createdAt) + hash) * 31;
        hash = (icon.hashCode() + hash) * 31;
        return Integer.hashCode(tileSlot) + hash;
    }


    public String toString()
    {
        return "Profile(id=" + id + ", name=" + name + ", packages=" + packages
                + ", firewallMode=" + firewallMode + ", appModesJson=" + appModesJson
                + ", showSystemApps=" + showSystemApps + ", createdAt=" + createdAt
                + ", icon=" + icon + ", tileSlot=" + tileSlot + ")";
    }
}
