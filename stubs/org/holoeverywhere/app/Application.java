// Stand-in for HoloEverywhere's org.holoeverywhere.app.Application (not served by Maven Central).
package org.holoeverywhere.app;

/**
 * The platform Application.
 */
public class Application extends android.app.Application {
}
