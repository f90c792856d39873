/*
 * Gives access to server settings through one shared instance. Every getter creates a fresh holder
 * and reads Environment.getSystemOrEnv anew, so nothing is cached and a changed setting shows up
 * on the next call.
 */
package app.config;

import app.jdbc.Environment;
import app.session.FeatureGate;

/**
 * The server's configuration, read from the settings on each call (server.config.AppConfig is this
 * class).
 */
public class AppConfig {
	private static final AppConfig INSTANCE = new AppConfig();

	public static AppConfig getInstance() {
		return INSTANCE;
	}

	/** A team server not hosted online (FeatureGate mode other than 1) is self-hosted. */
	public static boolean isSelfHosted() {
		return FeatureGate.getInstance().getMode() != 1;
	}

	/**
	 * A new ServerConfig on each call; a held instance still sees updates because its getter
	 * rereads the setting.
	 */
	public ServerConfig getServerConfig() {
		return new ServerConfig();
	}

	public Settings getSettings() {
		return new Settings();
	}

	public static class ServerConfig {
		/** The key the render server shows in its User-Agent (vpserver.renderServerKey); none when unset. */
		public String getRenderServerKey() {
			return Environment.getSystemOrEnv("vpserver.renderServerKey");
		}
	}

	public static class Settings {
		/** The AMQP URI of the job queue (rabbitmq.url). */
		public String getRabbitmqUrl() {
			return Environment.getSystemOrEnv("rabbitmq.url");
		}
	}
}
