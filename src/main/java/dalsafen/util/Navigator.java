/*
 * Both navigate methods queue an empty task on the JavaFX thread and leave their parameters
 * unused, while navigation() does nothing.
 */
package dalsafen.util;

import javafx.application.Platform;

public class Navigator {

    public static void navigate(Class destination, boolean maximized, String title, String methodName, Object data) {
        // The call returns at once, and the lambda runs later on the JavaFX application thread.
        Platform.runLater(() -> {
        });
    }

    public static void advanceNavigate(Class destination, boolean maximized, String title, String[] methodNames, Object[] data) {
        Platform.runLater(() -> {
        });
    }

    public static void navigation() {
    }

}
