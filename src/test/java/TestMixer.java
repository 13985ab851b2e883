/*
 * A Java Sound mixer provider whose tones go to proxies instead of audio hardware. SoundTest
 * selects it through the javax.sound.sampled.SourceDataLine property, naming TestMixer#test. The
 * mixer and every line it returns are dynamic proxies built by device, which answer each call by
 * method name or return type. Each getLine call counts as one tone in the static tones counter.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * The tests' sound card: a mixer whose lines play nowhere and count the tones the game asks for.
 */
public class TestMixer extends MixerProvider {
    /**
     * Never reset, so readers compare it before and after the calls they count.
     */
    public static int tones;

    /**
     * Mixer.Info's constructor is protected, hence the empty anonymous subclass. Its name "test"
     * is what the property's #test picks.
     */
    private static final Mixer.Info INFO = new Mixer.Info("test", "tests", "counts tones", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    /**
     * Ignores the requested info and returns a fresh proxy on each call.
     */
    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) device(Mixer.class);
    }

    private static Object device(Class type) {
        return Proxy.newProxyInstance(TestMixer.class.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                Class result = method.getReturnType();
                if (name.equals("getLine")) {
                    tones++;
                    return device(SourceDataLine.class);
                } else if (name.equals("getMixerInfo")) {
                    return INFO;
                } else if (name.equals("write")) {
                    // Write reports its length argument as written, so the game sees every byte
                    // taken.
                    return args[2];
                } else if (result == boolean.class) {
                    // Of the boolean queries, only isLineSupported answers true. Numeric results
                    // are -1, 0 or 0.0, and anything else, void included, gets null.
                    return Boolean.valueOf(name.equals("isLineSupported"));
                } else if (result == int.class) {
                    return new Integer(-1);
                } else if (result == long.class) {
                    return new Long(0);
                } else if (result == float.class) {
                    return new Float(0);
                }
                return null;
            }
        });
    }
}
