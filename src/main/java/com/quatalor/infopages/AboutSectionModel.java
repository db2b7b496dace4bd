package com.quatalor.infopages;

/**
 * One section of an info page: its title, its text and the link given with it.
 */
public class AboutSectionModel {

    private final String title;
    private final String description;
    private final String icon;

    public AboutSectionModel(String title, String description, String icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
