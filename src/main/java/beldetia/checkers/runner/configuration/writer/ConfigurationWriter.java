package beldetia.checkers.runner.configuration.writer;

import java.io.OutputStream;
import java.util.List;

/**
 * Saves a checker configuration.
 */
public interface ConfigurationWriter {

    /**
     * Writes the configuration of the given checkers to the stream. The stream is not closed.
     *
     * @param checkers list of {@link beldetia.checkers.StructureChecker} objects
     * @param out the stream to write to
     */
    void writeConfiguration(List checkers, OutputStream out);
}
