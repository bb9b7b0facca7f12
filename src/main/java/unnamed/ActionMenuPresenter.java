/*
 * Decides which visible menu items appear as action buttons in an ActionMenuView and which go to
 * an overflow popup, and keeps the view's children in step with that choice. initForMenu runs
 * first: it stores the context and menu, picks maxActionItems from the screen configuration and
 * sets availableWidth, which flagActionItems then spends by measuring views built with
 * getItemView. updateMenuView asks the MenuBuilder to flag action items, reuses or inserts a child
 * view for each action button, drops leftovers, and adds or removes the overflow button.
 * showOverflowMenu, onSubMenuSelected, hideOverflowMenu and onCloseMenu open and dismiss the
 * popups through the shared openRunnable, overflowPopup and subPopup fields.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.ActionProvider;

import androidx.appcompat.R;

import java.util.ArrayList;

public abstract class ActionMenuPresenter implements MenuPresenter {
   public Context context;
   public MenuBuilder menuBuilder;
   public MenuView menuView;
   public MenuPresenter.Callback callback;
   public final Context appContext;
   public final LayoutInflater inflater;
   public final int actionMenuLayoutId;
   public final int actionItemLayoutId;
   public OverflowPopup overflowPopup;
   public OverflowPopup subPopup;
   public OverflowMenuButton overflowButton;
   /**
    * While non-null, an overflow open has been posted to the menu view: showOverflowMenu posts no
    * second one, and hideOverflowMenu cancels it.
    */
   public OpenOverflowRunnable openRunnable;
   public ActionMenuItemPopupCallback popupCallback;
   /**
    * When true, flagActionItems may keep one slot for the overflow button, and initForMenu takes
    * the button's measured width out of availableWidth.
    */
   public boolean reserveOverflow;
   /**
    * initForMenu forces reserveOverflow to true only while this flag is false.
    */
   public boolean reserveOverflowSet;
   public Drawable overflowIcon;
   /**
    * Marks overflowIcon as waiting for the overflow button; initForMenu applies it when it creates
    * the button and then clears both fields.
    */
   public boolean hasPendingIcon;
   public boolean exclusiveActionItems;
   /**
    * Between 2 and 5, chosen from the screen size in initForMenu.
    */
   public int maxActionItems;
   public int halfScreenWidth;
   /**
    * Half the screen width in pixels minus the overflow button's width when overflow is reserved;
    * flagActionItems uses it as its width budget.
    */
   public int availableWidth;
   /**
    * Group ids that currently have an action button; flagActionItems clears and rebuilds it on
    * every call.
    */
   public final SparseBooleanArray groupIdsWithActions;
   public final OverflowTouchListener overflowTouchListener;

   /**
    * The layout ids are fixed here, and the given context is kept as appContext, which is the
    * context the overflow button is created with.
    */
   public ActionMenuPresenter(Context context) {
      this.appContext = context;
      this.inflater = LayoutInflater.from(context);
      this.actionMenuLayoutId = R.layout.abc_action_menu_layout;
      this.actionItemLayoutId = R.layout.abc_action_menu_item_layout;
      this.groupIdsWithActions = new SparseBooleanArray();
      this.overflowTouchListener = new OverflowTouchListener(1, this);
   }

   @Override
   public final void setCallback(MenuPresenter.Callback callback) {
      throw null;
   }

   @Override
   public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
      // Cancels or dismisses the overflow popup first, then dismisses a showing sub-menu popup,
      // and only then tells the callback.
      this.hideOverflowMenu();
      MenuPopupHelper subPopup = this.subPopup;
      if (subPopup != null && subPopup.isShowing()) {
         subPopup.popup.dismiss();
      }

      MenuPresenter.Callback callback = this.callback;
      if (callback != null) {
         callback.onCloseMenu(menu, allMenusAreClosing);
      }
   }

   /**
    * Items with no action view, or with a collapsible one, get a button view: convertView is
    * reused when it is already an ItemView, otherwise one is inflated without attaching it to
    * parent. The casts assume menuView is an ActionMenuView and the button an ActionMenuItemView.
    * The popup callback is created once and shared by every button.
    */
   public final View getItemView(MenuItemImpl itemData, View convertView, ViewGroup parent) {
      View actionView = itemData.getActionView();
      if (actionView == null || itemData.hasCollapsibleActionView()) {
         MenuView.ItemView menuItemView;
         if (convertView instanceof MenuView.ItemView) {
            menuItemView = (MenuView.ItemView) convertView;
         } else {
            menuItemView = (MenuView.ItemView) this.inflater.inflate(this.actionItemLayoutId, parent, false);
         }

         menuItemView.initialize(itemData, 0);
         ActionMenuView menuView = (ActionMenuView) this.menuView;
         ActionMenuItemView actionMenuItemView = (ActionMenuItemView) menuItemView;
         actionMenuItemView.setItemInvoker(menuView);
         ActionMenuItemPopupCallback popupCallback = this.popupCallback;
         if (popupCallback == null) {
            popupCallback = new ActionMenuItemPopupCallback(this);
            this.popupCallback = popupCallback;
         }

         actionMenuItemView.setPopupCallback(popupCallback);
         actionView = (View) menuItemView;
      }

      // The button is hidden while the item's action view is expanded.
      actionView.setVisibility(itemData.isActionViewExpanded() ? View.GONE : View.VISIBLE);
      ActionMenuView menuParent = (ActionMenuView) parent;
      ViewGroup.LayoutParams layoutParams = actionView.getLayoutParams();
      // Existing params are wrapped into ActionMenuView.LayoutParams so the menu view can read its
      // own fields from every child.
      if (!(layoutParams instanceof ActionMenuView.LayoutParams)) {
         actionView.setLayoutParams(new ActionMenuView.LayoutParams(layoutParams));
      }

      return actionView;
   }

   @Override
   public final void updateMenuView(boolean cleared) {
      // Works only when a menu view is attached; children are matched by position, so the action
      // button at index n reuses whatever child sits at index n.
      ViewGroup parent = (ViewGroup) this.menuView;
      ArrayList nonActionItems = null;
      boolean hasOverflow = false;
      if (parent != null) {
         MenuBuilder menuBuilder = this.menuBuilder;
         int childIndex;
         if (menuBuilder != null) {
            menuBuilder.flagActionItems();
            ArrayList visibleItems = this.menuBuilder.getVisibleItems();
            int size = visibleItems.size();
            // Counts action views placed so far, which is also the index where the next one
            // belongs.
            childIndex = 0;

            for (int i = 0; i < size; i++) {
               MenuItemImpl item = (MenuItemImpl) visibleItems.get(i);
               // only items shown as action buttons get a view in the menu
               if (item.isActionButton()) {
                  View convertView = parent.getChildAt(childIndex);
                  MenuItemImpl oldItem = convertView instanceof MenuView.ItemView ? ((MenuView.ItemView) convertView).getItemData() : null;
                  View itemView = this.getItemView(item, convertView, parent);
                  // A reused view that now shows a different item drops its pressed state and
                  // jumps its drawables, so no leftover press effect shows on the new item.
                  if (item != oldItem) {
                     itemView.setPressed(false);
                     itemView.jumpDrawablesToCurrentState();
                  }

                  // A newly inflated view or an action view that lives elsewhere is detached from
                  // its old parent first, because a view can have only one parent.
                  if (itemView != convertView) {
                     ViewGroup currentParent = (ViewGroup) itemView.getParent();
                     if (currentParent != null) {
                        currentParent.removeView(itemView);
                     }

                     ((ViewGroup) this.menuView).addView(itemView, childIndex);
                  }

                  childIndex++;
               }
            }
         } else {
            childIndex = 0;
         }

         // remove leftover views, keeping the overflow button
         while (childIndex < parent.getChildCount()) {
            // The overflow button is stepped over instead of removed, e.g. children [A, B,
            // overflow, C] with childIndex 2 keep the button and remove only C.
            if (parent.getChildAt(childIndex) == this.overflowButton) {
               childIndex++;
               continue;
            }

            parent.removeViewAt(childIndex);
         }
      }

      ((View) this.menuView).requestLayout();
      MenuBuilder menuBuilder = this.menuBuilder;
      if (menuBuilder != null) {
         menuBuilder.flagActionItems();
         ArrayList actionItems = menuBuilder.getActionItems();
         int size = actionItems.size();

         for (int i = 0; i < size; i++) {
            ActionProvider actionProvider = ((MenuItemImpl) actionItems.get(i)).getSupportActionProvider();
         }
      }

      MenuBuilder builder = this.menuBuilder;
      if (builder != null) {
         builder.flagActionItems();
         nonActionItems = builder.getNonActionItems();
      }

      // With exactly one non-action item the button is shown only if that item's action view is
      // not expanded; two or more items always need it; with none, or with reserveOverflow off, it
      // is hidden.
      if (this.reserveOverflow && nonActionItems != null) {
         int size = nonActionItems.size();
         if (size == 1) {
            hasOverflow = !((MenuItemImpl) nonActionItems.get(0)).isActionViewExpanded();
         } else if (size > 0) {
            hasOverflow = true;
         }
      }

      OverflowMenuButton overflowMenuButton = this.overflowButton;
      if (hasOverflow) {
         if (overflowMenuButton == null) {
            overflowMenuButton = new OverflowMenuButton(this, this.appContext);
            this.overflowButton = overflowMenuButton;
         }

         // The button is moved into the menu view with the view's overflow layout params only when
         // it is not already there.
         ViewGroup currentParent = (ViewGroup) overflowMenuButton.getParent();
         if (currentParent != this.menuView) {
            if (currentParent != null) {
               currentParent.removeView(this.overflowButton);
            }

            ActionMenuView actionMenuView = (ActionMenuView) this.menuView;
            OverflowMenuButton button = this.overflowButton;
            ActionMenuView.LayoutParams actionMenuLayoutParams = actionMenuView.generateOverflowButtonLayoutParams();
            actionMenuLayoutParams.isOverflowButton = true;
            actionMenuView.addView(button, actionMenuLayoutParams);
         }
      } else if (overflowMenuButton != null) {
         // Without overflow the button object is kept for reuse but detached if it sits in the
         // menu view.
         ViewParent currentParent = overflowMenuButton.getParent();
         MenuView menuView = this.menuView;
         if (currentParent == menuView) {
            ((ViewGroup) menuView).removeView(this.overflowButton);
         }
      }

      ((ActionMenuView) this.menuView).setOverflowReserved(this.reserveOverflow);
   }

   @Override
   public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
      // A sub-menu with no visible items is not handled and returns false.
      if (subMenu.hasVisibleItems()) {
         // walk up to the sub menu that belongs directly to this menu
         SubMenuBuilder topSubMenu = subMenu;
         // Each parent in the chain is cast to SubMenuBuilder until one is this presenter's menu,
         // so the chain must reach that menu.
         while (true) {
            MenuBuilder parentMenu = (MenuBuilder) topSubMenu.getParentMenu();
            if (parentMenu == this.menuBuilder) {
               break;
            }

            topSubMenu = (SubMenuBuilder) parentMenu;
         }

         MenuItemImpl item = (MenuItemImpl) topSubMenu.getItem();
         ViewGroup parent = (ViewGroup) this.menuView;
         View anchor = null;
         if (parent != null) {
            int childCount = parent.getChildCount();

            // The anchor is the action button showing the top-level item; when that item sits in
            // the overflow there is no such button and the method returns false.
            for (int i = 0; i < childCount; i++) {
               View child = parent.getChildAt(i);
               if (child instanceof MenuView.ItemView && ((MenuView.ItemView) child).getItemData() == item) {
                  anchor = child;
                  break;
               }
            }
         }

         if (anchor == null) {
            return false;
         }

         // Icons are forced on in the popup when any visible item in the sub-menu has an icon.
         int size = subMenu.size();
         int i = 0;
         boolean forceShowIcon;
         while (true) {
            if (i >= size) {
               forceShowIcon = false;
               break;
            }

            MenuItem menuItem = subMenu.getItem(i);
            if (menuItem.isVisible() && menuItem.getIcon() != null) {
               forceShowIcon = true;
               break;
            }

            i++;
         }

         OverflowPopup submenuPopup = new OverflowPopup(this, this.context, subMenu, anchor);
         this.subPopup = submenuPopup;
         submenuPopup.forceShowIcon = forceShowIcon;
         MenuPopup menuPopup = submenuPopup.popup;
         if (menuPopup != null) {
            menuPopup.setForceShowIcon(forceShowIcon);
         }

         MenuPopupHelper popupHelper = this.subPopup;
         if (!popupHelper.isShowing()) {
            if (popupHelper.anchorView == null) {
               ErrorUtils.logError("MenuPopupHelper cannot be used without an anchor");
               return false;
            }

            // Shows at zero offsets from the anchor; a popup already showing is left as it is.
            popupHelper.showPopup(0, 0, false, false);
         }

         MenuPresenter.Callback callback = this.callback;
         if (callback != null) {
            callback.onOpenSubMenu(subMenu);
         }

         return true;
      }

      return false;
   }

   @Override
   public final void initForMenu(Context context, MenuBuilder menu) {
      this.context = context;
      LayoutInflater.from(context);
      this.menuBuilder = menu;
      Resources res = context.getResources();
      // A value set explicitly before this call, with reserveOverflowSet true, is left alone.
      if (!this.reserveOverflowSet) {
         this.reserveOverflow = true;
      }

      int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
      int maxActionItems = 2;
      this.halfScreenWidth = widthPixels / 2;
      Configuration config = context.getResources().getConfiguration();
      int widthDp = config.screenWidthDp;
      int heightDp = config.screenHeightDp;
      // Screens with smallest width over 600 dp, or wider than 600 dp, or large in both directions
      // get 5 items; e.g. 550 x 900 dp passes the outer test but not widthDp < 500, so it gets 4;
      // 411 x 731 dp gets 3; 320 dp wide keeps 2.
      if (config.smallestScreenWidthDp <= 600
         && widthDp <= 600
         && (widthDp <= 960 || heightDp <= 720)
         && (widthDp <= 720 || heightDp <= 960)) {
         if (widthDp < 500 && (widthDp <= 640 || heightDp <= 480) && (widthDp <= 480 || heightDp <= 640)) {
            if (widthDp >= 360) {
               maxActionItems = 3;
            }
         } else {
            maxActionItems = 4;
         }
      } else {
         maxActionItems = 5;
      }

      this.maxActionItems = maxActionItems;
      int width = this.halfScreenWidth;
      if (this.reserveOverflow) {
         if (this.overflowButton == null) {
            OverflowMenuButton overflowButton = this.overflowButton = new OverflowMenuButton(this, this.appContext);
            if (this.hasPendingIcon) {
               overflowButton.setImageDrawable(this.overflowIcon);
               this.overflowIcon = null;
               this.hasPendingIcon = false;
            }

            // An UNSPECIFIED spec makes the measured width the button's natural width.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.overflowButton.measure(spec, spec);
         }

         // E.g. a 1080 px wide screen gives 540, and a 168 px overflow button leaves
         // availableWidth 372.
         width -= this.overflowButton.getMeasuredWidth();
      } else {
         this.overflowButton = null;
      }

      this.availableWidth = width;
      res.getDisplayMetrics();
   }

   @Override
   public final boolean expandItemActionView(MenuBuilder menu, MenuItemImpl itemImpl) {
      return false;
   }

   @Override
   public final boolean flagActionItems() {
      MenuBuilder menuBuilder = this.menuBuilder;
      ArrayList visibleItems;
      int size;
      if (menuBuilder != null) {
         visibleItems = menuBuilder.getVisibleItems();
         size = visibleItems.size();
      } else {
         size = 0;
         visibleItems = null;
      }

      int maxActions = this.maxActionItems;
      int widthLimit = this.availableWidth;
      int querySpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      ViewGroup parent = (ViewGroup) this.menuView;
      boolean hasOverflow = false;
      int requiredItems = 0;
      int requestedItems = 0;

      // count items that must, may or cannot be shown as action buttons
      for (int i = 0; i < size; i++) {
         MenuItemImpl item = (MenuItemImpl) visibleItems.get(i);
         // Bit 2 means the item must be an action button, bit 1 that it asks to be one; required
         // wins when both are set.
         int showAsAction = (item.requiresActionButton() ? 2 : 0) | (item.requestsActionButton() ? 1 : 0);
         if ((showAsAction & 2) == 2) {
            requiredItems++;
         } else if ((showAsAction & 1) == 1) {
            requestedItems++;
         } else {
            hasOverflow = true;
         }

         // With exclusiveActionItems, any expanded action view leaves no slots for requested
         // items.
         if (this.exclusiveActionItems && item.isActionViewExpanded()) {
            maxActions = 0;
         }
      }

      // Slots left for requested items; e.g. maxActions 3, one required and three requested items
      // with overflow reserved: 4 > 3, so (3 - 1) - 1 = 1 slot.
      int actionSlots = (this.reserveOverflow && (hasOverflow || requestedItems + requiredItems > maxActions) ? maxActions - 1 : maxActions) - requiredItems;
      SparseBooleanArray actionItemGroups = this.groupIdsWithActions;
      actionItemGroups.clear();
      // Width of the first measured action; an item may push the budget below zero by less than
      // this and still be kept.
      int firstActionWidth = 0;

      for (int i = 0; i < size; i++) {
         MenuItemImpl item = (MenuItemImpl) visibleItems.get(i);
         int showAsAction = (item.requiresActionButton() ? 2 : 0) | (item.requestsActionButton() ? 1 : 0);
         boolean isRequired = (showAsAction & 2) == 2;
         int groupId = item.getGroupId();
         if (isRequired) {
            // Required items are always made action buttons, even past the width budget, and they
            // mark their group as having actions.
            View itemView = this.getItemView(item, null, parent);
            itemView.measure(querySpec, querySpec);
            int measuredWidth = itemView.getMeasuredWidth();
            widthLimit -= measuredWidth;
            if (firstActionWidth == 0) {
               firstActionWidth = measuredWidth;
            }

            if (groupId != 0) {
               actionItemGroups.put(groupId, true);
            }

            item.setIsActionButton(true);
         } else if ((showAsAction & 1) == 1) {
            boolean inGroup = actionItemGroups.get(groupId);
            boolean isAction;
            // A requested item is tried when a slot is left or its group already has an action,
            // and only while the width budget is still positive.
            if (actionSlots <= 0 && !inGroup || widthLimit <= 0) {
               isAction = false;
            } else {
               isAction = true;
            }

            if (isAction) {
               View itemView = this.getItemView(item, null, parent);
               itemView.measure(querySpec, querySpec);
               int measuredWidth = itemView.getMeasuredWidth();
               widthLimit -= measuredWidth;
               if (firstActionWidth == 0) {
                  firstActionWidth = measuredWidth;
               }

               // E.g. budget 372 with 120 px buttons: after three, 12 is left; a fourth gives -108
               // + 120 > 0 and stays; a fifth gives -228 + 120 and is dropped.
               isAction &= widthLimit + firstActionWidth > 0;
            }

            if (isAction && groupId != 0) {
               actionItemGroups.put(groupId, true);
            } else if (inGroup) {
               // the group no longer fits: take its earlier items out of the action bar
               actionItemGroups.put(groupId, false);

               for (int j = 0; j < i; j++) {
                  MenuItemImpl groupItem = (MenuItemImpl) visibleItems.get(j);
                  if (groupItem.getGroupId() == groupId) {
                     if (groupItem.isActionButton()) {
                        actionSlots++;
                     }

                     groupItem.setIsActionButton(false);
                  }
               }
            }

            if (isAction) {
               actionSlots--;
            }

            item.setIsActionButton(isAction);
         } else {
            item.setIsActionButton(false);
         }
      }

      // Always reports that the items were flagged.
      return true;
   }

   /**
    * Opens only if overflow is reserved, nothing is showing or posted, a menu and view exist, and
    * some item is not an action; the popup is opened later by a runnable posted to the menu view.
    */
   public final boolean showOverflowMenu() {
      if (this.reserveOverflow && !this.isOverflowMenuShowing()) {
         MenuBuilder menuBuilder = this.menuBuilder;
         if (menuBuilder != null && this.menuView != null && this.openRunnable == null) {
            menuBuilder.flagActionItems();
            if (!menuBuilder.getNonActionItems().isEmpty()) {
               OverflowPopup overflowPopup = new OverflowPopup(this, this.context, this.menuBuilder, this.overflowButton);
               OpenOverflowRunnable runnable = this.openRunnable = new OpenOverflowRunnable(0, this, overflowPopup);
               ((View) this.menuView).post(runnable);
               return true;
            }
         }
      }

      return false;
   }

   /**
    * A pending post is cancelled and true is returned without touching the popup; otherwise true
    * is returned whenever an overflow popup object exists, whether or not it was showing.
    */
   public final boolean hideOverflowMenu() {
      OpenOverflowRunnable openRunnable = this.openRunnable;
      if (openRunnable != null) {
         MenuView menuView = this.menuView;
         if (menuView != null) {
            ((View) menuView).removeCallbacks(openRunnable);
            this.openRunnable = null;
            return true;
         }
      }

      MenuPopupHelper popup = this.overflowPopup;
      if (popup != null) {
         if (popup.isShowing()) {
            popup.popup.dismiss();
         }

         return true;
      }

      return false;
   }

   public final boolean isOverflowMenuShowing() {
      MenuPopupHelper popup = this.overflowPopup;
      return popup != null && popup.isShowing();
   }

   @Override
   public final boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl itemImpl) {
      return false;
   }
}
