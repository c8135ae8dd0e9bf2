/* Stand-in for the host platform: the program that loads a protocol source (or a console form
   delegate) and runs it, started as `java -cp 'start/target/lib/*' host.Runner settings.properties`.

   Source mode (key source.class): source.name; source.param.<Name>[.<i>] is what
   EmmlConfig.getParmObject(Name, i) returns; provider.<n>.<key> are the properties of provider n;
   host.<key> are host settings. Each posted event is printed on stdout as one line:
   <source name> TAB <protocol> TAB <sender address or -> TAB <payload text>.

   Form mode (key delegate.class): form.<key> are the form's values, delegate.deviceIdentifier,
   delegate.protocolId, delegate.protocolConfigId and delegate.newObject its other fields. It
   runs getParams, setDefaults and validate as the console does and prints the params, the values
   after setDefaults, then each error ("error <code> <message>") or "valid". */
package host;

import com.eventgnosis.config.ConfigurationManager;
import com.eventgnosis.config.EmmlConfig;
import com.eventgnosis.system.SystemObject;
import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.session.SessionContext;
import com.ixnotor.sem.types.ISourcePayload;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Runner {
	private Runner() { }

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: host.Runner settings.properties");
			System.exit(2);
		}
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			settings.load(in);
		}
		if (settings.getProperty("delegate.class") != null) {
			System.out.print(runForm(settings).output);
			return;
		}
		final Hosted hosted = start(settings);
		Runtime.getRuntime().addShutdownHook(new Thread(hosted::close));
		while (true)
			System.out.println(hosted.events.take());
	}

	/** A source running in the host. */
	public static final class Hosted implements AutoCloseable {
		public final Source source;
		/** Each posted event, as the line the runner prints. */
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		Hosted(Source source) { this.source = source; }

		@SuppressWarnings("unchecked")
		public List<SourceProvider> providers() throws Exception {
			Method m = Source.class.getDeclaredMethod("getProviders");
			m.setAccessible(true);
			return new ArrayList<SourceProvider>((List<SourceProvider>) m.invoke(source));
		}

		/** @return the next event line, or null after timeoutMs. */
		public String nextEvent(long timeoutMs) throws InterruptedException {
			return events.poll(timeoutMs, TimeUnit.MILLISECONDS);
		}

		public void close() { source.shutdown(5000); }
	}

	/** Loads the source of the settings, creates its providers and starts them. */
	public static Hosted start(Properties settings) throws Exception {
		HostSettings.load(settings);
		FrameworksContext.initFrameworks(settings.getProperty("host.application", "ecs"));
		Source source = (Source) Class.forName(settings.getProperty("source.class")).getDeclaredConstructor().newInstance();
		final Hosted hosted = new Hosted(source);
		source.setEventSink((ISourcePayload p) -> hosted.events.add(format(source, p)));
		EmmlConfig cfg = new EmmlConfig();
		for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
			if (key.startsWith("source.param."))
				cfg.addParm(key.substring(13).replaceFirst("\\.\\d+$", ""), settings.getProperty(key));
		}
		String name = settings.getProperty("source.name", source.getClass().getSimpleName());
		source.initFrameworks(name, new SystemObject(), new ConfigurationManager(), cfg);
		for (Map<String, String> properties : group(settings, "provider.").values()) {
			SourceProviderInfo info = new SourceProviderInfo();
			info.getProperties().putAll(properties);
			source.addProvider(info);
		}
		source.connect();
		return hosted;
	}

	private static String format(Source source, ISourcePayload payload) {
		String sourceName = source.getName(), protocol = "-", address = "-";
		if (payload instanceof SourcePayloadBase) {
			SourcePayloadBase base = (SourcePayloadBase) payload;
			if (base.getSourceName() != null)
				sourceName = base.getSourceName();
			if (base.getProtocol() != null)
				protocol = base.getProtocol().getName();
			if (base.getSource() != null)
				address = base.getSource().getHostAddress();
		}
		// One line an event: the line terminators that end a received line are not printed.
		return sourceName + "\t" + protocol + "\t" + address + "\t" + payload.toString().replaceAll("[\r\n\u0000]+$", "");
	}

	/** provider.<n>.<key>=value, grouped by n. */
	private static Map<String, Map<String, String>> group(Properties settings, String prefix) {
		Map<String, Map<String, String>> groups = new TreeMap<String, Map<String, String>>();
		for (String key : settings.stringPropertyNames()) {
			if (!key.startsWith(prefix) || key.indexOf('.', prefix.length()) < 0)
				continue;
			String n = key.substring(prefix.length(), key.indexOf('.', prefix.length()));
			groups.computeIfAbsent(n, k -> new TreeMap<String, String>())
					.put(key.substring(prefix.length() + n.length() + 1), settings.getProperty(key));
		}
		return groups;
	}

	/** What a console form run gave. */
	public static final class FormResult {
		public List<IProtocolConfigDelegate.Param> params;
		public Map<String, Object> values;
		public List<String> errors;
		public String output;
	}

	/** Runs a form delegate as the console does: getParams, setDefaults, then validate. */
	public static FormResult runForm(Properties settings) throws Exception {
		HostSettings.load(settings);
		FrameworksContext.initFrameworks(settings.getProperty("host.application", "console"));
		IProtocolConfigDelegate delegate = (IProtocolConfigDelegate) Class.forName(settings.getProperty("delegate.class"))
				.getDeclaredConstructor().newInstance();
		SessionContext session = new SessionContext();
		SensorDeviceForm form = new SensorDeviceForm(session);
		form.setDeviceIdentifier(settings.getProperty("delegate.deviceIdentifier"));
		form.setProtocolId(settings.getProperty("delegate.protocolId"));
		form.setProtocolConfigId(settings.getProperty("delegate.protocolConfigId"));
		form.setNewObject(Boolean.parseBoolean(settings.getProperty("delegate.newObject", "true")));
		FormResult result = new FormResult();
		StringBuilder out = new StringBuilder();
		result.params = delegate.getParams();
		for (IProtocolConfigDelegate.Param param : result.params)
			out.append("param ").append(param).append('\n');
		delegate.getJavaScript();
		delegate.getOnload();
		delegate.setDefaults(form);
		for (Map.Entry<String, Object> e : form.getValues().entrySet())
			out.append("value ").append(e.getKey()).append('=').append(e.getValue()).append('\n');
		// The person filling the form changes the defaults.
		for (String key : new TreeSet<String>(settings.stringPropertyNames()))
			if (key.startsWith("form."))
				form.setValue(key.substring(5), settings.getProperty(key));
		result.values = form.getValues();
		delegate.validate(form);
		result.errors = session.getErrors();
		for (String error : result.errors)
			out.append("error ").append(error).append('\n');
		if (result.errors.isEmpty())
			out.append("valid\n");
		result.output = out.toString();
		session.destroy();
		return result;
	}
}
