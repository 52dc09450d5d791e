// Stand-in for the converter runtime's FakeDisplay (package calrarel): the display handle that
// screens receive; it wraps the MIDP Display.
package calrarel;

public class FakeDisplay {
}
