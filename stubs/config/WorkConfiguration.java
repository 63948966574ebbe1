// Stand-in for the work scheduler's configuration (a library role of TaskDispatcher kind 7); no job of the app runs through it.
package config;

public class WorkConfiguration {
}
