/*
 * Static text for the menu: the privacy-policy address that the About screen opens, plus the
 * disclaimer and help text, both of which MenuCanvas wraps to the screen width.
 */
package com.dortavex.template;

public final class GameInfo {

    public static String privacyPolicyUrl = "http://examplestudio.example/privacypolicy.html";
    public static String developerNote = "The games have been developed by Example Studio for bringing fun and joy to mobile users.";
    public static String gameDescription
            = "'Make The Way' is a pure puzzle game."
            + "You have to make your way to get success."
            + "Its not so easy.A lot of hurdels are there to prevent you from reaching the "
            + " target. the strategy to reach there.";
}
