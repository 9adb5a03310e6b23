package beldetia.checkers;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;

import java.util.ArrayList;
import java.util.List;

/**
 * Command line options of {@link StructureCheck}, filled by JCommander. The option names follow
 * the help page of StructureCheck.
 */
public class StructureCheckOptions {

	/**
	 * Operation modes.
	 */
	public enum Mode {
		Check,
		Fix
	}

	/**
	 * Output types: which molecules are written where.
	 */
	public enum OutputType {
		Single,
		Separated,
		Accepted,
		Discarded
	}

	/**
	 * Converts the mode value of the command line, case-insensitively ("check", "fix").
	 */
	public static class ModeConverter implements IStringConverter<Mode> {
		@Override
		public Mode convert(String value) {
			return byName(Mode.values(), value, "Invalid operation mode: \"" + value + "\" (valid: check, fix)");
		}
	}

	/**
	 * Converts the output type value of the command line, case-insensitively ("single",
	 * "separated", "accepted", "discarded").
	 */
	public static class OutputTypeConverter implements IStringConverter<OutputType> {
		@Override
		public OutputType convert(String value) {
			return byName(OutputType.values(), value, "Invalid output type: \"" + value
					+ "\" (valid: single, separated, accepted, discarded)");
		}
	}

	/**
	 * The constant of the given name, whatever its case.
	 *
	 * @throws ParameterException with the message if no constant has the name
	 */
	private static <E extends Enum<E>> E byName(E[] values, String name, String message) {
		// Names are matched ignoring case, so "FIX", "fix" and "Fix" all give Fix.
		for(E value : values) {
			if(value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		// JCommander reports a ParameterException from a converter as an invalid option value. The
		// message lists the valid names in lower case.
		throw new ParameterException(message);
	}

	/**
	 * help = true makes JCommander skip the check of required parameters when this option is
	 * given, so help works without other options.
	 */
	@Parameter(names = {"-h", "--help"}, help = true, description = "this help page")
	boolean help = false;

	@Parameter(names = {"-hc", "--help-checker-action"}, help = true, description = "help page of valid checker actions")
	boolean helpCheckerAction = false;

	@Parameter(names = {"-hf", "--help-fixer-action"}, help = true, description = "help page of valid fixer actions")
	boolean helpFixerAction = false;

	/**
	 * Without -m the mode is Check. The deprecated -x flag is a separate field, so both mode and
	 * fix must be read to know whether fixing was asked for.
	 */
	@Parameter(names = {"-m", "--mode"}, converter = ModeConverter.class, description = "mode of the operation [check|fix]")
	Mode mode = Mode.Check;

	/**
	 * Deprecated form of "--mode fix".
	 */
	@Parameter(names = "-x", description = "fix mode (deprecated, use --mode fix)")
	boolean fix = false;

	@Parameter(names = {"-c", "--config"}, description = "action string configuration or configuration file")
	String config;

	@Parameter(names = {"-t", "--output-type"}, converter = OutputTypeConverter.class,
			description = "output type [single|separated|accepted|discarded]")
	OutputType type = OutputType.Single;

	@Parameter(names = {"-o", "--output"}, description = "output file")
	String outputPath;

	@Parameter(names = {"-d", "--discarded"}, description = "file of the molecules with structure error")
	String discardedPath;

	/**
	 * Output is written as SMILES unless -f names another format.
	 */
	@Parameter(names = {"-f", "--format"}, description = "output file format")
	String format = "smiles";

	@Parameter(names = {"-rf", "--report-file"}, description = "write report to a file")
	String reportPath;

	@Parameter(names = {"-rp", "--report-property"}, description = "write report to the property of the output")
	boolean reportProperty = false;

	@Parameter(names = {"-rt", "--report-pattern"}, description = "generate pattern based report file")
	String reportPattern;

	@Parameter(names = {"-re", "--report-format"}, description = "file format of the molecules in report")
	String reportFormat;

	@Parameter(names = {"-l", "--log"}, description = "write software-error log messages to file")
	String logPath;

	@Parameter(names = {"-g", "--ignore-errors"}, description = "continue with next molecule on error")
	boolean ignoreErrors = false;

	@Parameter(names = {"-ic", "--ignore-config-errors"}, description = "ignores errors found in the configuration")
	boolean ignoreConfigurationErrors = false;

	@Parameter(names = {"-ocr", "--discard-scan-errors"}, description = "discard incorrectly scanned molecules")
	boolean ocr = false;

	/**
	 * Input files, or molecules given as strings; empty means standard input.
	 */
	@Parameter(description = "input file(s)/string(s)")
	List<String> files = new ArrayList<String>();

	/**
	 * Turns reporting off; no command line option sets it.
	 */
	boolean noReport = false;
}
