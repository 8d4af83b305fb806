/*
 * Reports the current platform target as the constant string "forge".
 */
package architectury_inject_TabbyChatRemastered_common_13c98e32692c442e921697e573872739_a8fcddfd228aa15383c026aba1b16d25133e2d5615460dbc778d468c5eeb7780tabbychatremastered101devjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "forge";
    }
}
