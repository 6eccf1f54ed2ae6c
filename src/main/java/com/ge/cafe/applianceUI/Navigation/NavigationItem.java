package com.ge.cafe.applianceUI.Navigation;

/**
 * One drawer row. Either group is set with isGroup true, or item is set with isGroup false. Fields
 * are boxed, so a null selected or isGroup throws where unboxed.
 */
public class NavigationItem {
    public NavigationMenu.ApplianceEntry group;
    public NavigationMenu.SectionItem item;
    public Boolean selected;
    public Boolean isGroup;
    public int index;

    public NavigationItem(NavigationMenu.ApplianceEntry group, NavigationMenu.SectionItem item, Boolean selected, Boolean isGroup, int index) {
        this.group = group;
        this.item = item;
        this.selected = selected;
        this.isGroup = isGroup;
        this.index = index;
    }
}
