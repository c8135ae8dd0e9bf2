/*
 * Runs the validators form through host.Runner, built from Properties that name the delegate and
 * give one form.<field> entry per field. Each run starts from GOOD and replaces only the pairs
 * passed in, so each error code can be traced to the field that was changed. codes keeps just the
 * leading code of each reported error. The last test calls validators directly with an argument
 * list they do not expect.
 */
package com.ixnotor.semsources.sources.build.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import com.ixnotor.sem.ui.semservices.sensorDevice.ValidatorsConfigDelegate;
import com.ixnotor.semsources.sources.build.gen.ArgumentType;
import com.ixnotor.semsources.sources.build.gen.ObjectFactory;
import com.ixnotor.semsources.sources.build.gen.ValidatorType;

import host.Runner;

/** Every validator of build.validation, reached through the XML-driven form as the console runs it. */
public class ValidatorsFormTest {

    /**
     * Flat name/value pairs in which every value passes its validator; the loops step by two, so
     * the length must stay even.
     */
    static final String[] GOOD = {"name", "abc", "text", "t", "count", "10", "port", "514", "host", "logs.example",
            "pattern", "^a+$", "url", "https://x", "anyUrl", "gopher://x", "list", "a, b", "pw", "Secret", "pw2", "Secret",
            "a", "true"};

    static Runner.FormResult run(String... kv) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", ValidatorsConfigDelegate.class.getName());
        for (int i = 0; i < GOOD.length; i += 2) p.setProperty("form." + GOOD[i], GOOD[i + 1]);
        // Pairs applied later replace GOOD's value for the same field, because setProperty
        // overwrites.
        for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        return Runner.runForm(p);
    }

    static List<String> codes(String... kv) throws Exception {
        List<String> codes = new ArrayList<>();
        // Each error text starts with its code and a space, so the first token is the code, for
        // example "101".
        for (String e : run(kv).errors) codes.add(e.split(" ")[0]);
        return codes;
    }

    @Test
    public void goodFormPassesEveryValidatorAndParamsFollowTheXml() throws Exception {
        // b is not among the form values yet reads back as "false"; params 11 and 12 are the mode
        // option and the boolean that depends on it.
        Runner.FormResult r = run();
        assertEquals(Arrays.asList(), r.errors);
        assertEquals("false", r.values.get("b"));
        assertTrue(r.output.contains("value name=abc\n"));
        assertEquals("OPTION mode jsp.eventviewer.Test.mode options=modeOptions onChange=onChangeModeMode();checkDepends(this);",
                r.params.get(11).toString());
        assertEquals("BOOLEAN a jsp.eventviewer.Test.a dependsOn=mode", r.params.get(12).toString());
    }

    @Test
    public void unknownParamTypeIsSkippedAndTheRestOfTheFormStays() throws Exception {
        Runner.FormResult r = run();
        // Fifteen params remain, and the last is the ab label.
        assertEquals(15, r.params.size());
        assertEquals("LABEL ab jsp.eventviewer.Test.ab", r.params.get(14).toString());
    }

    @Test
    public void eachValidatorFailsOnItsBadValue() throws Exception {
        // Codes come back in the order the errors are reported, one per changed field; the second
        // call gives 102, 106, 108, 110 and 111 for its five fields in turn.
        assertEquals(Arrays.asList("101", "103", "104", "105", "106", "107", "108", "109", "110", "111", "112"),
                codes("name", "", "text", "x".repeat(256), "count", "0", "port", "65536", "host", "1.2.3.999",
                        "pattern", "(", "url", "http://x", "anyUrl", "x", "list", "a,,b", "pw2", "secret", "a", "FALSE"));
        assertEquals(Arrays.asList("102", "106", "108", "110", "111"),
                codes("name", "abcdef", "host", "bad host", "url", "https:x", "list", ",a", "pw2", ""));
        // An empty a and an upper-case TRUE for b produce no error.
        assertEquals(Arrays.asList(), codes("a", "", "b", "TRUE"));
    }

    @Test
    public void malformedArgumentListsThrow() throws Exception {
        // The only argument is max=5, paired with a URL value; each validator must fail to find
        // the argument it needs and throw a message starting "unable to determine ".
        ObjectFactory f = new ObjectFactory();
        ValidatorType v = f.createValidatorType();
        ArgumentType arg = f.createArgumentType();
        arg.setName("max");
        arg.setValue("5");
        v.getArgumentList().add(arg);
        ValidationContainer c = new ValidationContainer();
        c.setValue("https://x");
        c.setValidator(v);
        for (IValidator bad : new IValidator[] {new MaxLengthValidator(), new IntegerValidator(), new ConfirmPasswordValidator(),
                new AtLeastOneCheckboxValidator(), new UrlValidator()}) {
            try {
                bad.validate(c);
                // AssertionError is an Error, not an Exception, so the catch below does not
                // swallow it.
                throw new AssertionError(bad + " accepted a malformed argument list");
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("unable to determine "));
            }
        }
    }
}
