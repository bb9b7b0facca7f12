package unnamed

import java.util.Locale

/** The orders of the main app list; stored by name in pref "sort_order". */
enum class AppSortOrder {
    /** By label, A to Z (case-insensitive), then by package. */
    NAME_ASC,
    /** By label, Z to A. */
    NAME_DESC,
    /** Newest install first. */
    INSTALL_TIME,
    /** Most recently updated first. */
    UPDATE_TIME;

    companion object {
        /** Unknown or missing values read as NAME_ASC. */
        @JvmStatic
        fun fromString(value: String?): AppSortOrder = entries.firstOrNull { it.name == value } ?: NAME_ASC
    }
}

/** Which apps the main list shows; stored by name in pref "app_category". */
enum class AppCategory {
    /** Every app; system apps only when "show_system_apps" is on or they are selected. */
    ALL,
    /** Apps that are not part of the system image. */
    USER,
    /** Apps of the system image. */
    SYSTEM,
    SELECTED,
    UNSELECTED,
    FAVORITES;

    companion object {
        /** Unknown or missing values read as ALL. */
        @JvmStatic
        fun fromString(value: String?): AppCategory = entries.firstOrNull { it.name == value } ?: ALL
    }
}

/** Sorting, category filtering and search matching of the main app list. */
object AppListOrder {
    /** The comparator of [order]; with [selectedFirst] the selected apps come before the rest. */
    @JvmStatic
    fun comparator(order: AppSortOrder, selectedFirst: Boolean): Comparator<AppInfo> {
        val byName = Comparator<AppInfo> { a, b -> SortComparator(3).compare(a.appName, b.appName) }
            .thenComparing(Comparator { a, b -> a.packageName.compareTo(b.packageName) })
            .thenComparing(Comparator { a, b -> a.userId.compareTo(b.userId) })
        val base: Comparator<AppInfo> = when (order) {
            AppSortOrder.NAME_ASC -> byName
            AppSortOrder.NAME_DESC -> byName.reversed()
            // SortComparator 5 and 4 put the newest install / update first.
            AppSortOrder.INSTALL_TIME -> Comparator<AppInfo> { a, b -> SortComparator(5).compare(a, b) }.thenComparing(byName)
            AppSortOrder.UPDATE_TIME -> Comparator<AppInfo> { a, b -> SortComparator(4).compare(a, b) }.thenComparing(byName)
        }
        if (!selectedFirst) return base
        return Comparator<AppInfo> { a, b -> b.isSelected.compareTo(a.isSelected) }.thenComparing(base)
    }

    /** Whether [app] belongs to [category]. */
    @JvmStatic
    fun inCategory(app: AppInfo, category: AppCategory, showSystemApps: Boolean): Boolean = when (category) {
        AppCategory.ALL -> showSystemApps || !app.isSystem || app.isSelected
        AppCategory.USER -> !app.isSystem
        AppCategory.SYSTEM -> app.isSystem
        AppCategory.SELECTED -> app.isSelected
        AppCategory.UNSELECTED -> !app.isSelected
        AppCategory.FAVORITES -> app.badgeVisible
    }

    /**
     * Whether [app] matches the search [query]: every word of the query occurs in the label or the
     * package name, ignoring case. A blank query matches every app.
     */
    @JvmStatic
    fun matchesQuery(app: AppInfo, query: String): Boolean {
        val words = query.trim().lowercase(Locale.ROOT).split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (words.isEmpty()) return true
        val label = app.appName.lowercase(Locale.ROOT)
        val pkg = app.packageName.lowercase(Locale.ROOT)
        return words.all { label.contains(it) || pkg.contains(it) }
    }

    /** The rows to show: [apps] in [category] matching [query], in [order]. */
    @JvmStatic
    fun sortAndFilter(
        apps: List<AppInfo>,
        order: AppSortOrder,
        category: AppCategory,
        query: String,
        selectedFirst: Boolean,
        showSystemApps: Boolean,
    ): List<AppInfo> = apps
        .filter { inCategory(it, category, showSystemApps) && matchesQuery(it, query) }
        .sortedWith(comparator(order, selectedFirst))
}
