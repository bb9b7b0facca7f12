/*
 * Maps short icon names to Android drawable resource ids and also exposes the list of those names.
 * A static initializer builds iconsByName from an ordered array of name/resource pairs. It then
 * derives iconNames from that map's keys, so both fields are set before any caller can reach them.
 * getIconResource reads the same map and returns the matching id, or the id stored under "shield"
 * when the name is absent. That fallback only works while a "shield" entry stays in the table.
 */
package unnamed;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.norlavik.shizuwall.R;

import java.util.List;
import java.util.Map;

/**
 * Holds only static state and a static method. Being abstract, it cannot be created with new, so
 * callers reach its members through the class name.
 */
public abstract class PiconCatalog
{

    /**
     * Name-to-drawable-id table, declared as a raw Map. Values therefore come back as Object and
     * are cast to Integer or Number where they are read. Keys are exact, case-sensitive strings
     * such as "wifi_off". Iteration follows the order in which the pairs are written in the static
     * block, and that is what gives iconNames its order.
     */
    public static final Map iconsByName;
	
	/**
	 * Icon names in the map's iteration order, which is the written order of the pairs and not a
	 * strict alphabetical one: "delete_sweep" comes before "delete", and "folder_open" before
	 * "folder". It is built after iconsByName in the static block, so it holds exactly the map's
	 * keys, each once.
	 */
	public static final List iconNames;

	// Unknown names fall back to the "shield" icon
	public static int getIconResource(String name) {
		// Plain lookup with no trimming or case folding, so "Wifi" or " wifi" miss. A miss yields
		// null rather than an exception, and the check below relies on that.
		Integer icon = (Integer) iconsByName.get(name);
		if (icon != null) {
			// Found: the boxed Integer is unboxed to the int resource id the method returns.
			return icon;
		}
		// Miss path. MapsKt.getValue throws NoSuchElementException for an absent key instead of
		// returning null, so renaming or removing the "shield" pair would turn every unknown name
		// into a crash here. Example: getIconResource("unknown") finds nothing above and returns
		// the value of R.drawable.ic_picon_shield. The value is read through Number and intValue,
		// which works because it was stored as an Integer.
		return ((Number) MapsKt.getValue(iconsByName, "shield")).intValue();
	}
	
	/**
	 * Runs once, when the class is first initialised. The order inside matters: iconNames is
	 * derived from iconsByName, and building it first would throw a NullPointerException because
	 * the map field would still be null.
	 */
	static
	{
		// Kotlin's toMap on an array of pairs keeps the pairs' order, which iconNames depends on.
		// Each key here points at the drawable named ic_picon_ plus that key, for example
		// "lock_open" to R.drawable.ic_picon_lock_open. If a key were written twice, the last
		// pair's id would win while the name kept the position of its first appearance, so
		// iconNames would still list it once. Adding an icon needs both a drawable resource and a
		// pair here. R.drawable fields are generated from the resources, so a pair whose drawable
		// does not exist will not compile.
		iconsByName = MapsKt.toMap(new Pair[] {
			new Pair("abc", Integer.valueOf(R.drawable.ic_picon_abc)),
			new Pair("ac_unit", Integer.valueOf(R.drawable.ic_picon_ac_unit)),
			new Pair("account_tree", Integer.valueOf(R.drawable.ic_picon_account_tree)),
			new Pair("add", Integer.valueOf(R.drawable.ic_picon_add)),
			new Pair("admin_panel_settings", Integer.valueOf(R.drawable.ic_picon_admin_panel_settings)),
			new Pair("airplanemode_active", Integer.valueOf(R.drawable.ic_picon_airplanemode_active)),
			new Pair("android", Integer.valueOf(R.drawable.ic_picon_android)),
			new Pair("animation", Integer.valueOf(R.drawable.ic_picon_animation)),
			new Pair("api", Integer.valueOf(R.drawable.ic_picon_api)),
			new Pair("app_settings_alt", Integer.valueOf(R.drawable.ic_picon_app_settings_alt)),
			new Pair("apps", Integer.valueOf(R.drawable.ic_picon_apps)),
			new Pair("archive", Integer.valueOf(R.drawable.ic_picon_archive)),
			new Pair("backup", Integer.valueOf(R.drawable.ic_picon_backup)),
			new Pair("battery_charging_full", Integer.valueOf(R.drawable.ic_picon_battery_charging_full)),
			new Pair("battery_full", Integer.valueOf(R.drawable.ic_picon_battery_full)),
			new Pair("battery_saver", Integer.valueOf(R.drawable.ic_picon_battery_saver)),
			new Pair("block", Integer.valueOf(R.drawable.ic_picon_block)),
			new Pair("bluetooth", Integer.valueOf(R.drawable.ic_picon_bluetooth)),
			new Pair("bolt", Integer.valueOf(R.drawable.ic_picon_bolt)),
			new Pair("bookmark", Integer.valueOf(R.drawable.ic_picon_bookmark)),
			new Pair("brightness_6", Integer.valueOf(R.drawable.ic_picon_brightness_6)),
			new Pair("bug_report", Integer.valueOf(R.drawable.ic_picon_bug_report)),
			new Pair("build", Integer.valueOf(R.drawable.ic_picon_build)),
			new Pair("cable", Integer.valueOf(R.drawable.ic_picon_cable)),
			new Pair("cached", Integer.valueOf(R.drawable.ic_picon_cached)),
			new Pair("cancel", Integer.valueOf(R.drawable.ic_picon_cancel)),
			new Pair("cast", Integer.valueOf(R.drawable.ic_picon_cast)),
			new Pair("check_circle", Integer.valueOf(R.drawable.ic_picon_check_circle)),
			new Pair("circle", Integer.valueOf(R.drawable.ic_picon_circle)),
			new Pair("cleaning_services", Integer.valueOf(R.drawable.ic_picon_cleaning_services)),
			new Pair("cloud_download", Integer.valueOf(R.drawable.ic_picon_cloud_download)),
			new Pair("cloud_upload", Integer.valueOf(R.drawable.ic_picon_cloud_upload)),
			new Pair("code", Integer.valueOf(R.drawable.ic_picon_code)),
			new Pair("construction", Integer.valueOf(R.drawable.ic_picon_construction)),
			new Pair("contrast", Integer.valueOf(R.drawable.ic_picon_contrast)),
			new Pair("dark_mode", Integer.valueOf(R.drawable.ic_picon_dark_mode)),
			new Pair("dashboard", Integer.valueOf(R.drawable.ic_picon_dashboard)),
			new Pair("data_object", Integer.valueOf(R.drawable.ic_picon_data_object)),
			new Pair("delete_sweep", Integer.valueOf(R.drawable.ic_picon_delete_sweep)),
			new Pair("delete", Integer.valueOf(R.drawable.ic_picon_delete)),
			new Pair("developer_board", Integer.valueOf(R.drawable.ic_picon_developer_board)),
			new Pair("developer_mode", Integer.valueOf(R.drawable.ic_picon_developer_mode)),
			new Pair("dns", Integer.valueOf(R.drawable.ic_picon_dns)),
			new Pair("do_not_disturb_on", Integer.valueOf(R.drawable.ic_picon_do_not_disturb_on)),
			new Pair("edit", Integer.valueOf(R.drawable.ic_picon_edit)),
			new Pair("electric_bolt", Integer.valueOf(R.drawable.ic_picon_electric_bolt)),
			new Pair("energy_savings_leaf", Integer.valueOf(R.drawable.ic_picon_energy_savings_leaf)),
			new Pair("extension", Integer.valueOf(R.drawable.ic_picon_extension)),
			new Pair("favorite", Integer.valueOf(R.drawable.ic_picon_favorite)),
			new Pair("filter_alt", Integer.valueOf(R.drawable.ic_picon_filter_alt)),
			new Pair("fingerprint", Integer.valueOf(R.drawable.ic_picon_fingerprint)),
			new Pair("flag", Integer.valueOf(R.drawable.ic_picon_flag)),
			new Pair("flash_on", Integer.valueOf(R.drawable.ic_picon_flash_on)),
			new Pair("folder_open", Integer.valueOf(R.drawable.ic_picon_folder_open)),
			new Pair("folder", Integer.valueOf(R.drawable.ic_picon_folder)),
			new Pair("gesture", Integer.valueOf(R.drawable.ic_picon_gesture)),
			new Pair("gpp_good", Integer.valueOf(R.drawable.ic_picon_gpp_good)),
			new Pair("handyman", Integer.valueOf(R.drawable.ic_picon_handyman)),
			new Pair("hardware", Integer.valueOf(R.drawable.ic_picon_hardware)),
			new Pair("hexagon", Integer.valueOf(R.drawable.ic_picon_hexagon)),
			new Pair("hourglass_bottom", Integer.valueOf(R.drawable.ic_picon_hourglass_bottom)),
			new Pair("http", Integer.valueOf(R.drawable.ic_picon_http)),
			new Pair("install_mobile", Integer.valueOf(R.drawable.ic_picon_install_mobile)),
			new Pair("integration_instructions", Integer.valueOf(R.drawable.ic_picon_integration_instructions)),
			new Pair("inventory_2", Integer.valueOf(R.drawable.ic_picon_inventory_2)),
			new Pair("key", Integer.valueOf(R.drawable.ic_picon_key)),
			new Pair("keyboard", Integer.valueOf(R.drawable.ic_picon_keyboard)),
			new Pair("label", Integer.valueOf(R.drawable.ic_picon_label)),
			new Pair("lan", Integer.valueOf(R.drawable.ic_picon_lan)),
			new Pair("launch", Integer.valueOf(R.drawable.ic_picon_launch)),
			new Pair("layers", Integer.valueOf(R.drawable.ic_picon_layers)),
			new Pair("light_mode", Integer.valueOf(R.drawable.ic_picon_light_mode)),
			new Pair("local_fire_department", Integer.valueOf(R.drawable.ic_picon_local_fire_department)),
			new Pair("local_offer", Integer.valueOf(R.drawable.ic_picon_local_offer)),
			new Pair("lock_open", Integer.valueOf(R.drawable.ic_picon_lock_open)),
			new Pair("lock", Integer.valueOf(R.drawable.ic_picon_lock)),
			new Pair("memory", Integer.valueOf(R.drawable.ic_picon_memory)),
			new Pair("monitor", Integer.valueOf(R.drawable.ic_picon_monitor)),
			new Pair("mouse", Integer.valueOf(R.drawable.ic_picon_mouse)),
			new Pair("movie", Integer.valueOf(R.drawable.ic_picon_movie)),
			new Pair("network_check", Integer.valueOf(R.drawable.ic_picon_network_check)),
			new Pair("nfc", Integer.valueOf(R.drawable.ic_picon_nfc)),
			new Pair("notifications_off", Integer.valueOf(R.drawable.ic_picon_notifications_off)),
			new Pair("notifications", Integer.valueOf(R.drawable.ic_picon_notifications)),
			new Pair("numbers", Integer.valueOf(R.drawable.ic_picon_numbers)),
			new Pair("open_in_new", Integer.valueOf(R.drawable.ic_picon_open_in_new)),
			new Pair("palette", Integer.valueOf(R.drawable.ic_picon_palette)),
			new Pair("password", Integer.valueOf(R.drawable.ic_picon_password)),
			new Pair("pause", Integer.valueOf(R.drawable.ic_picon_pause)),
			new Pair("pentagon", Integer.valueOf(R.drawable.ic_picon_pentagon)),
			new Pair("photo_camera", Integer.valueOf(R.drawable.ic_picon_photo_camera)),
			new Pair("play_arrow", Integer.valueOf(R.drawable.ic_picon_play_arrow)),
			new Pair("power_settings_new", Integer.valueOf(R.drawable.ic_picon_power_settings_new)),
			new Pair("privacy_tip", Integer.valueOf(R.drawable.ic_picon_privacy_tip)),
			new Pair("public", Integer.valueOf(R.drawable.ic_picon_public)),
			new Pair("push_pin", Integer.valueOf(R.drawable.ic_picon_push_pin)),
			new Pair("recycling", Integer.valueOf(R.drawable.ic_picon_recycling)),
			new Pair("refresh", Integer.valueOf(R.drawable.ic_picon_refresh)),
			new Pair("remove", Integer.valueOf(R.drawable.ic_picon_remove)),
			new Pair("report", Integer.valueOf(R.drawable.ic_picon_report)),
			new Pair("restart_alt", Integer.valueOf(R.drawable.ic_picon_restart_alt)),
			new Pair("restore", Integer.valueOf(R.drawable.ic_picon_restore)),
			new Pair("rocket_launch", Integer.valueOf(R.drawable.ic_picon_rocket_launch)),
			new Pair("router", Integer.valueOf(R.drawable.ic_picon_router)),
			new Pair("schema", Integer.valueOf(R.drawable.ic_picon_schema)),
			new Pair("screen_rotation", Integer.valueOf(R.drawable.ic_picon_screen_rotation)),
			new Pair("screenshot", Integer.valueOf(R.drawable.ic_picon_screenshot)),
			new Pair("sd_storage", Integer.valueOf(R.drawable.ic_picon_sd_storage)),
			new Pair("search", Integer.valueOf(R.drawable.ic_picon_search)),
			new Pair("security", Integer.valueOf(R.drawable.ic_picon_security)),
			new Pair("send", Integer.valueOf(R.drawable.ic_picon_send)),
			new Pair("settings_suggest", Integer.valueOf(R.drawable.ic_picon_settings_suggest)),
			new Pair("settings", Integer.valueOf(R.drawable.ic_picon_settings)),
			new Pair("shield", Integer.valueOf(R.drawable.ic_picon_shield)),
			new Pair("signal_cellular_alt", Integer.valueOf(R.drawable.ic_picon_signal_cellular_alt)),
			new Pair("skip_next", Integer.valueOf(R.drawable.ic_picon_skip_next)),
			new Pair("smartphone", Integer.valueOf(R.drawable.ic_picon_smartphone)),
			new Pair("sort", Integer.valueOf(R.drawable.ic_picon_sort)),
			new Pair("space_dashboard", Integer.valueOf(R.drawable.ic_picon_space_dashboard)),
			new Pair("speed", Integer.valueOf(R.drawable.ic_picon_speed)),
			new Pair("square", Integer.valueOf(R.drawable.ic_picon_square)),
			new Pair("star", Integer.valueOf(R.drawable.ic_picon_star)),
			new Pair("stop", Integer.valueOf(R.drawable.ic_picon_stop)),
			new Pair("storage", Integer.valueOf(R.drawable.ic_picon_storage)),
			new Pair("sync", Integer.valueOf(R.drawable.ic_picon_sync)),
			new Pair("system_update", Integer.valueOf(R.drawable.ic_picon_system_update)),
			new Pair("tablet_android", Integer.valueOf(R.drawable.ic_picon_tablet_android)),
			new Pair("tag", Integer.valueOf(R.drawable.ic_picon_tag)),
			new Pair("terminal", Integer.valueOf(R.drawable.ic_picon_terminal)),
			new Pair("thermostat", Integer.valueOf(R.drawable.ic_picon_thermostat)),
			new Pair("timelapse", Integer.valueOf(R.drawable.ic_picon_timelapse)),
			new Pair("timer", Integer.valueOf(R.drawable.ic_picon_timer)),
			new Pair("token", Integer.valueOf(R.drawable.ic_picon_token)),
			new Pair("touch_app", Integer.valueOf(R.drawable.ic_picon_touch_app)),
			new Pair("tune", Integer.valueOf(R.drawable.ic_picon_tune)),
			new Pair("tv", Integer.valueOf(R.drawable.ic_picon_tv)),
			new Pair("update", Integer.valueOf(R.drawable.ic_picon_update)),
			new Pair("usb", Integer.valueOf(R.drawable.ic_picon_usb)),
			new Pair("vibration", Integer.valueOf(R.drawable.ic_picon_vibration)),
			new Pair("videocam", Integer.valueOf(R.drawable.ic_picon_videocam)),
			new Pair("visibility_off", Integer.valueOf(R.drawable.ic_picon_visibility_off)),
			new Pair("visibility", Integer.valueOf(R.drawable.ic_picon_visibility)),
			new Pair("volume_off", Integer.valueOf(R.drawable.ic_picon_volume_off)),
			new Pair("volume_up", Integer.valueOf(R.drawable.ic_picon_volume_up)),
			new Pair("vpn_key", Integer.valueOf(R.drawable.ic_picon_vpn_key)),
			new Pair("vpn_lock", Integer.valueOf(R.drawable.ic_picon_vpn_lock)),
			new Pair("wallpaper", Integer.valueOf(R.drawable.ic_picon_wallpaper)),
			new Pair("warning", Integer.valueOf(R.drawable.ic_picon_warning)),
			new Pair("webhook", Integer.valueOf(R.drawable.ic_picon_webhook)),
			new Pair("whatshot", Integer.valueOf(R.drawable.ic_picon_whatshot)),
			new Pair("widgets", Integer.valueOf(R.drawable.ic_picon_widgets)),
			new Pair("wifi_off", Integer.valueOf(R.drawable.ic_picon_wifi_off)),
			new Pair("wifi", Integer.valueOf(R.drawable.ic_picon_wifi))
		});
		// Copies the key set into a list so callers get index-based access, with the same order
		// the map iterates in. The copy is taken only once. Nothing in this class changes the map
		// afterwards, so the list and the map stay in step.
		iconNames = CollectionsKt.toList(iconsByName.keySet());
	}
}
