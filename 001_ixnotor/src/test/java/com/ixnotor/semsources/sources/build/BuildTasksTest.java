/*
 * Copies protocol-base into a fresh temporary directory before each test, then drives the Ant
 * tasks by starting Ant's command-line entry point in a child JVM whose working directory is that
 * copy. Each test then checks the text Ant printed and the files it wrote. The first test covers
 * the prepare target: the generated layout, substitution of name and protocol id, refusal to
 * overwrite an edited file unless overwrite=true is passed, a non-numeric id, and a task with no
 * name. The second test extends the generated config, runs the generated build file and checks
 * each rendered file, then runs the generator directly, and finally runs it against a malformed
 * config and then a missing one.
 */
package com.ixnotor.semsources.sources.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/** Both Ant tasks run in real Ant, in a copy of protocol-base, as the README's Ant line runs them. */
public class BuildTasksTest {

    /**
     * Root of this test's private copy; every child process runs here and every path given to read
     * is resolved against it, so no test sees files another test wrote.
     */
    private File base;

    @Before
    public void copyProtocolBase() throws Exception {
        // The copy sits one level down, under a new temp directory, and keeps the name
        // protocol-base.
        base = new File(Files.createTempDirectory("ant").toFile(), "protocol-base");
        FileUtils.copyDirectory(new File("protocol-base"), base);
    }

    /**
     * The exit code is not returned, so callers judge success by asserting on "BUILD SUCCESSFUL"
     * or "BUILD FAILED" in the output.
     */
    private String ant(String... args) throws Exception {
        return java("org.apache.tools.ant.Main", args);
    }

    private String java(String main, String... args) throws Exception {
        // Surefire's test class path is used when it is set, falling back to java.class.path, so
        // the child JVM loads the same classes, including the tasks under test.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), main));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets one read collect everything, and reading to end of
        // stream before waitFor keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(base).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    private String read(String path) throws Exception {
        return Files.readString(new File(base, path).toPath());
    }

    @Test
    public void prepareWritesProtocolFilesAndRefusesToOverwrite() throws Exception {
        // With name foo, the source and unittest trees get a foo package directory, and the build
        // file points its sourcedir at etc/docs/foo.
        assertTrue(ant("prepare", "-Dname=foo", "-Dprotocolid=4242").contains("BUILD SUCCESSFUL"));
        assertTrue(new File(base, "src/com/ixnotor/semsources/sources/foo").isDirectory());
        assertTrue(new File(base, "unittest/com/ixnotor/semsources/sources/foo").isDirectory());
        assertTrue(read("etc/docs/foo/foo-build.xml").contains("sourcedir=\"${basedir}/etc/docs/foo\""));
        assertTrue(read("etc/docs/foo/foo-properties-config.xml").contains("protocol-id=\"4242\""));

        Path xml = new File(base, "etc/docs/foo/foo-properties-config.xml").toPath();
        Files.writeString(xml, "edited");
        // After the edit, a second prepare without overwrite must fail and leave the edited
        // content untouched.
        String out = ant("prepare", "-Dname=foo", "-Dprotocolid=4242");
        assertTrue(out, out.contains("already exists, set overwrite = true") && out.contains("BUILD FAILED"));
        assertEquals("edited", Files.readString(xml));
        ant("prepare", "-Dname=foo", "-Dprotocolid=4242", "-Doverwrite=true");
        // The regenerated file carries protocol-name "Foo", the name foo with its first letter
        // upper-cased.
        assertTrue(Files.readString(xml).contains("protocol-name=\"Foo\""));

        // Only the exception name is checked for the non-numeric id x, not a failed-build line.
        assertTrue(ant("prepare", "-Dname=bar", "-Dprotocolid=x").contains("NumberFormatException"));
        // A task built in code with an id but no name must throw when executed.
        PrepareProtocolBuildTask unnamed = new PrepareProtocolBuildTask();
        unnamed.setProtocolId("1");
        assertThrows(IllegalArgumentException.class, unnamed::execute);
    }

    @Test
    public void configGeneratorRendersEveryFileAndHonoursOverrides() throws Exception {
        ant("prepare", "-Dname=foo", "-Dprotocolid=4242");
        Path xml = new File(base, "etc/docs/foo/foo-properties-config.xml").toPath();
        // The overrides change the localization tag to FooConfig and the appconfig file name;
        // server carries one validation error with code 30001, and port has no ui-label.
        String props = "  <override name=\"localization-tag\" value=\"FooConfig\"/>\n"
                + "  <override name=\"appconfig-file\" value=\"appconfig.custom.properties\"/>\n"
                + "  <property name=\"server\" param-type=\"HOST\" ui-label=\"Server\">\n"
                + "    <validation-error error-code=\"30001\" error-message=\"bad server\">\n"
                + "      <validator impl=\"com.ixnotor.semsources.sources.build.validation.IpOrHostnameValidator\"/>\n"
                + "    </validation-error>\n  </property>\n"
                + "  <property name=\"port\" param-type=\"TEXT\" default-value=\"514\"/>\n";
        Files.writeString(xml, Files.readString(xml).replace("</c:protocol-config-properties>", props + "</c:protocol-config-properties>"));

        assertTrue(ant("-f", "etc/docs/foo/foo-build.xml").contains("BUILD SUCCESSFUL"));
        assertTrue(read("etc/resources/appconfig.custom.properties")
                .contains("protocol.4242.configDelegate=com.ixnotor.sem.ui.semservices.sensorDevice.foo.FooConfigDelegate"));
        // Foo.vm gets one name=$!{name} line per property, in the order the properties are
        // declared.
        assertEquals("server=$!{server}\nport=$!{port}\n", read("etc/resources/Foo.vm"));
        // The message key joins the prefix, the overridden tag, the property name and the error
        // code: jsp.eventviewer + FooConfig + server + 30001.
        assertTrue(read("etc/resources/message-mapping.Foo.properties").contains("30001=jsp.eventviewer.FooConfig.server.30001\n"));
        String loc = read("etc/resources/localization.Foo.properties");
        assertTrue(loc.contains("jsp.eventviewer.FooConfig.server=Server\njsp.eventviewer.FooConfig.server.30001=bad server\n"));
        // port has no ui-label, so its label falls back to the property name.
        assertTrue(loc.contains("jsp.eventviewer.FooConfig.port=port\n"));
        assertTrue(read("src/com/ixnotor/semsources/sources/foo/IFooConfigKeys.java").contains(
                "package com.ixnotor.semsources.sources.foo;\n\npublic interface IFooConfigKeys {\n\tString server = \"server\";\n\tString port = \"port\";\n}"));

        File keys = new File(base, "keys");
        keys.mkdir();
        // ConfigGeneratorTask's main is called with the base directory, the docs directory and an
        // output directory, and the keys interface must be written into that output directory.
        java(ConfigGeneratorTask.class.getName(), base.getPath(), base + "/etc/docs/foo", keys.getPath());
        assertTrue(new File(keys, "IFooConfigKeys.java").exists());

        // An unknown element makes unmarshalling fail, and the failure message names the element.
        Files.writeString(xml, Files.readString(xml).replace("<property name=\"port\"", "<bogus/><property name=\"port\""));
        String out = ant("-f", "etc/docs/foo/foo-build.xml");
        assertTrue(out, out.contains("BUILD FAILED") && out.contains("unable to unmarshal file") && out.contains("bogus"));
        Files.delete(xml);
        // With the config deleted, the build reports that no file matches *properties-config.xml.
        assertTrue(ant("-f", "etc/docs/foo/foo-build.xml").contains("no files found matching *properties-config.xml"));
    }
}
