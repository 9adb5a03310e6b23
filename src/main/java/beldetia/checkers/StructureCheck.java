/*
 * Checks or fixes molecules from the command line against a set of structure checkers. run parses
 * the arguments into a StructureCheckOptions object and, when asked or when no configuration is
 * given, prints a help text and stops. Otherwise it builds a configuration reader from a file, a
 * URL or an action string, and opens the output streams that the output type calls for. Each input
 * path, literal input string or standard input is then read record by record. Every molecule goes
 * through an AdvancedCheckerRunner and is written by the discarded exporter if errors remain, or
 * by the output exporter if not. Both exporters are created lazily on first write, and they are
 * shared when the accepted and discarded streams are the same object.
 */
package beldetia.checkers;

import beldetia.checkers.logger.CheckerLogPattern;
import beldetia.checkers.logger.CheckerLoggerGroup;
import beldetia.checkers.logger.PropertyCheckerLogger;
import beldetia.checkers.logger.TemplateBasedLogger;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.version.VersionInfo;
import beldetia.struc.Molecule;

import com.beust.jcommander.JCommander;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Keeps its run state in instance fields (streams, exporters, reporters, flags), so one instance
 * serves one call to run; isDone and isErrorOccured can be read once run returns.
 */
public final class StructureCheck {
	/**
	 * Platform line separator, used to build the help texts so they print with native line
	 * endings.
	 */
	private static final String LINE_SEP = System.getProperty("line.separator");
	/**
	 * General usage page printed by printHelp, both for -h and when no -c configuration is given.
	 */
	private static final String HELP_STRING = "StructureChecker "+VersionInfo.MARVIN_MAJOR_VERSION+", (C) 1999-2013 Moltools Ltd." + LINE_SEP +
		"Licenses of additionally used third party programs can be found in license.html"+LINE_SEP+
		"Online version: http://www.moltools.example/marvin/license.html"+LINE_SEP+
		"Molecule checker." + LINE_SEP +
		"Usage:" + LINE_SEP +
		"  structurechecker [input file(s)/string(s)] -c <config file/string> [options]" + LINE_SEP +
		LINE_SEP +
		"General options:"+LINE_SEP+
		"  -h, --help                         this help page"+LINE_SEP+
		"  -hc, --help-checker-action         help page of valid checker actions"+LINE_SEP+
		"  -hf, --help-fixer-action           help page of valid fixer actions"+LINE_SEP+
		"  -m, --mode <operationmode>         [check|fix]"+LINE_SEP+
		"                                     mode of the operation (default: check)"+LINE_SEP+
		"          check                      only check is executed,"+LINE_SEP+
		"                                     does not modify molecules"+LINE_SEP+
		"          fix                        fix molecules containing structure errors"+LINE_SEP+
		"                                     whenever possible"+LINE_SEP+
		"  -x                                 fix mode (deprecated, use --mode fix)"+LINE_SEP+
		"Input options:"+LINE_SEP+
		"  -c, --config <filepath|string>     action string configuration"+LINE_SEP+
		"                                     actions separated by \"..\","+LINE_SEP+
		"Output options:"+LINE_SEP+
		"  -t, --output-type <output type>    [single|separated|accepted|discarded]"+LINE_SEP+
		"                                     set output type(default: single)"+LINE_SEP+
		"          single                     both accepted and discarded structures are"+LINE_SEP+
		"                                     written to the <output path>" + LINE_SEP +
		"          separated                  accepted structures are written to the"+LINE_SEP+
		"                                     <output path>, discarded structures are"+LINE_SEP+
		"                                     written to the <discarded path>"+LINE_SEP+
		"          accepted                   only accepted structures are"+LINE_SEP+
		"                                     written to the <output path>"+LINE_SEP+
		"          discarded                  only discarded structures are"+LINE_SEP+
		"                                     written to the <discarded path>"+LINE_SEP+
		"  -o, --output <output path>         output file (default: standard output)"+LINE_SEP+
		"  -d, --discarded <discarded path>   write molecules with structure error to"+LINE_SEP+
		"                                     a separate file (default:standard output)"+LINE_SEP+
		"  -f, --format <format>              output file format (default: smiles)"+LINE_SEP+
		"  -rf, --report-file <filepath>      write report to a file"+LINE_SEP+
		"  -rp, --report-property             write report to the property of the" + LINE_SEP +
		"                                     output" + LINE_SEP +
		"  -rt, --report-pattern <pattern>    generate pattern based report file" + LINE_SEP +
		"  -re, --report-format <format>      file format of the molecules in report"+LINE_SEP+
		"  -l, --log <filepath>               write software-error log messages to file"+LINE_SEP+
		"  -g, --ignore-errors                continue with next molecule on error"+LINE_SEP+
		"  -ic, --ignore-config-errors        ignores errors found in the configuration"+LINE_SEP+
		"  -ocr, --discard-scan-errors        discard incorrectly scanned molecules"+LINE_SEP+
		LINE_SEP+
		"Examples:"+LINE_SEP+
		"  structurechecker -c config.xml -t separated -o out.smi -d discarded.smi in.smi"+LINE_SEP+
		"  structurechecker -c config.xml -m fix -t separated -d discarded.smiles in.smiles"+LINE_SEP+
		"  structurechecker -c config.xml -m fix -t discarded in.sdf" + LINE_SEP +
		"  structurechecker -c \"bondLength\" in.sdf" +LINE_SEP+
		"  structurechecker -c \"isotope->converttoelementalform\" in.sdf" +LINE_SEP+
		"  structurechecker -c \"aromaticity..valence\" -m fix -f sdf -o out.sdf in.sdf";
	/**
	 * Printed for -hc; lists the checker names accepted in an action-string configuration, with
	 * sub-options after a colon.
	 */
	private static final String CHECKER_ACTION_STRING_HELP = "Valid checker actions (strings) are:" + LINE_SEP +
		"  3d                             detect atoms with 3D coordinates" + LINE_SEP +
		"  abbrevgroup                    detect all abbreviated groups" + LINE_SEP +
		"    :expanded=[true|false]       detect expanded abbreviated groups" + LINE_SEP +
		"    :contracted=[true|false]     detect contracted abbreviated groups" + LINE_SEP +
		"    :excluded=[...]              exclude the following groups during check;" + LINE_SEP +
		"                                 set comma-separated list of group abbreviations," + LINE_SEP +
		"                                 e.g., \"abbrevgroup:excluded=[Ph,COOH,Val]\"" + LINE_SEP +
		"  absentchiralflag               detect absent chiral flag" + LINE_SEP +
		"  absolutestereoconfiguration    detect molecules in which all asymmetric" + LINE_SEP +
		"                                 centers have absolute stereo configuration" + LINE_SEP +
		"  alias                          detect atoms with alias" + LINE_SEP +
		"  aromaticity                    (deprecated) use aromaticityerror" + LINE_SEP +
		"  aromaticityerror               detect aromaticity errors with the given" + LINE_SEP +
		"                                 aromatization type (default: general)" + LINE_SEP +
		"    :basic                       basic aromaticity errors" + LINE_SEP +
		"    :loose                       loose aromaticity errors" + LINE_SEP +
		"    :general                     general aromaticity errors" + LINE_SEP +
		"  atommap                        detect atoms with map number" + LINE_SEP +
		"  atomqueryproperty              detect all or specified atom query properties" + LINE_SEP +
		"    :H=[true|false]              hydrogen count" + LINE_SEP +
		"    :X=[true|false]              connection count" + LINE_SEP +
		"    :D=[true|false]              explicit connection count" + LINE_SEP +
		"    :R=[true|false]              ring count" + LINE_SEP +
		"    :h=[true|false]              implicit hydrogen count" + LINE_SEP +
		"    :r=[true|false]              smallest ring count" + LINE_SEP +
		"    :a=[true|false]              aromaticity" + LINE_SEP +
		"    :s=[true|false]              substitution count" + LINE_SEP +
		"    :u=[true|false]              unsaturation" + LINE_SEP +
		"    :rb=[true|false]             ring bond count" + LINE_SEP +
		"  atomvalue                      detect atoms with atom value" + LINE_SEP +
		"  atropisomer                    detect atropisomers" + LINE_SEP +
		"  attacheddata                   detect atoms with attached data" + LINE_SEP +
		"  bondangle                      detect unpreferred bond angles in 2d" + LINE_SEP +
		"  bondlength                     detect bonds that are too long or too short" + LINE_SEP +
		"  chiralflag                     detect set chiral flag" + LINE_SEP +
		"  chiralflagerror                detect incorrectly set chiral flag" + LINE_SEP +
		"  circularrgroup                 (deprecated) use circularrgroupreference" + LINE_SEP +
		"  circularrgroupreference        detect circular R-group references" + LINE_SEP +
		"  coordsystem                    detect invalid coordination systems" + LINE_SEP +
		"  covalentcounterion             detect covalent counterions" + LINE_SEP +
		"  crosseddoublebond              detect crossed double bonds" + LINE_SEP +
		"  empty                          detect items without atoms" + LINE_SEP +
		"  explicith                      detect all or specified explicit hydrogens" + LINE_SEP +
		"    :lonely=[true|false]         lonely explicit hydrogens" + LINE_SEP +
		"    :mapped=[true|false]         mapped explicit hydrogens" + LINE_SEP +
		"    :charged=[true|false]        charged explicit hydrogens" + LINE_SEP +
		"    :isotopic=[true|false]       isotopic explicit hydrogens" + LINE_SEP +
		"    :radical=[true|false]        radical explicit hydrogens" + LINE_SEP +
		"    :wedged=[true|false]         wedged explicit hydrogens" + LINE_SEP +
		"    :hconnected=[true|false]     hydrogen connected to hydrogen atom" + LINE_SEP +
		"    :polymerendgroup=[true|false]  hydrogen connected to a SRU S-group" + LINE_SEP +
		"    :sgroup=[true|false]         hydrogen which is the only atom in an S-group" + LINE_SEP +
		"    :sgroupend=[true|false]      hydrogen connected to a Superatom S-group" + LINE_SEP +
		"    :valenceerror=[true|false]   hydrogen connected to an atom which has" + LINE_SEP +
		"                                 valence error" + LINE_SEP +
		"    :bridgehead=[true|false]     hydrogen connected to a bridgehead atom" + LINE_SEP +
		"  explicitlp                     detect explicit lone pairs" + LINE_SEP +
		"  ezdoublebond                   detect if a double bond can be cis or trans" + LINE_SEP +
		"  isotope                        detect isotopes" + LINE_SEP +
		"  metallocene                    detect incorrect metallocene representations" + LINE_SEP +
		"  missingatommap                 detect atoms without map numbers" + LINE_SEP +
		"  missingrgroup                  (deprecated) use missingrgroupreference" + LINE_SEP +
		"  missingrgroupreference         detect missing R-group definitions" + LINE_SEP +
		"  moleculecharge                 detect non-neutral molecules" + LINE_SEP +
		"  multicenter                    detect multicenters" + LINE_SEP +
		"  multicomponent                 detect molecules containing disconnected parts" + LINE_SEP +
		"  multiplestereocenter           detect molecules with multiple stereocenters" + LINE_SEP +
		"  ocr                            detect drawings that originates from" + LINE_SEP +
		"                                 incorrect optical structure recognition" + LINE_SEP +
		"  overlappingAtoms               detect atoms that are too close to each other" + LINE_SEP +
		"  overlappingBonds               detect bonds that are too close to each other" + LINE_SEP +
		"  pseudoatom                     detect pseudo atoms" + LINE_SEP +
		"  queryatom                      detect query atoms" + LINE_SEP +
		"  querybond                      detect query bonds" + LINE_SEP +
		"  racemate                       detect asymmetric tetrahedral atoms without" + LINE_SEP +
		"                                 specific stereo configuration" + LINE_SEP +
		"  radical                        detect radical atoms" + LINE_SEP +
		"  rare                           (deprecated) use rareelement" + LINE_SEP +
		"  rareelement                    detect rare elements" + LINE_SEP +
		"  ratom                          detect specified type of R-atoms" + LINE_SEP +
		"    :all=[true|false]            all type of R-atoms" + LINE_SEP +
		"    :disconnected=[true|false]   disconnected type of R-atoms" + LINE_SEP +
		"    :generic=[true|false]        generic type of R-atoms" + LINE_SEP +
		"    :linker=[true|false]         linker type of R-atoms" + LINE_SEP +
		"    :nested=[true|false]         nested type of R-atoms" + LINE_SEP +
		"  reactionmap                    (deprecated) use reactionmaperror" + LINE_SEP +
		"  reactionmaperror               detect reactions with invalid atom mapping" + LINE_SEP +
		"  relativestereo                 detect multiple stereogenic center groups" + LINE_SEP +
		"  rgroupattachmenterror          detect all R-group attachment errors" + LINE_SEP +
		"  rgroupreferenceerror           detect errors in R-group definitions" + LINE_SEP +
		"                                 DEPRECATED checker, please use" + LINE_SEP +
		"                                 \"missingrgroup\", \"unusedrgroup\", " + LINE_SEP +
		"                                 \"circularrgroup\" instead." + LINE_SEP +
		"    :missingratom=[true|false]   missing R-atom definition" + LINE_SEP +
		"    :missingrgroup=[true|false]  missing R-group definition" + LINE_SEP +
		"    :selfreference=[true|false]  self reference errors in R-group definitions" + LINE_SEP +
		"  ringstrainerror                detect small rings with trans or cumulative " + LINE_SEP +
		"                                 double bonds, or triple bond" + LINE_SEP +
		"  solvent                        detect common solvents appearing" + LINE_SEP +
		"                                 by a main component" + LINE_SEP +
		"  staratom                       detect star atoms" + LINE_SEP +
		"  stereocarebox                  detect stereo search markers on double bonds" + LINE_SEP +
		"  straightdoublebond             detect undefined double bond stereo layout" + LINE_SEP +
		"  substructure:[smarts]          detect the given SMARTS structure" + LINE_SEP +
		"                                 as a substructure in the original molecule" + LINE_SEP +
		"  unbalancedreaction             detect reactions with orphan atoms" + LINE_SEP +
		"  unusedrgroup                   (deprecated) use unusedrgroupreference" + LINE_SEP +
		"  unusedrgroupreference          detect unused R-group definitions" + LINE_SEP +
		"  valence                        (deprecated) use valenceerror" + LINE_SEP +
		"  valenceerror                   detect valence errors" + LINE_SEP +
		"  valenceproperty                detect atoms with all or specified" + LINE_SEP +
		"                                 valence properties" + LINE_SEP +
		"    :defaultvalence=[true|false]     default valence properties" + LINE_SEP +
		"    :nondefaultvalence=[true|false]  non-default valence properties" + LINE_SEP +
		"  wedge                          (deprecated) use wedgeerror" + LINE_SEP +
		"  wedgeerror                     detect incorrect wedge bonds" + LINE_SEP +
		"  wigglybond                     detect wiggly bonds on chiral centers" + LINE_SEP +
		"  wigglydoublebond               detect non_stereo double bonds with wiggly " + LINE_SEP +
		"                                 representation connected to a double bond";
	/**
	 * Printed for -hf; lists the fixer names that can follow a checker in an action string, as in
	 * the "isotope->converttoelementalform" usage example.
	 */
	private static final String FIXER_ACTION_STRING_HELP = "Valid fixer actions (strings) are:" + LINE_SEP+
		"  addchiralflag             add chiral flag to the molecule" + LINE_SEP +
		"  aliastoatom               remove aliases from atoms" + LINE_SEP +
		"  aliastocarbon             (deprecated) use converttocarbon" + LINE_SEP +
		"  aliastogroup              convert atoms with aliases to abbreviated groups" + LINE_SEP +
		"                            if the alias is recognized" + LINE_SEP +
		"  clean                     calculate 2D coordinates" + LINE_SEP +
		"  clearabsstereo            (deprecated) use removeinvalidchiralflag" + LINE_SEP +
		"  contractgroup             contract all abbreviated groups" + LINE_SEP +
		"  converttoelementalform    convert isotopes into elemental atoms" + LINE_SEP +
		"  converttocarbon           remove alias values from atoms and" + LINE_SEP +
		"                            convert the atom to a carbon" + LINE_SEP +
		"  converttoionicform        convert covalent counterions to ionic form" + LINE_SEP +
		"  converttometalloceneform  convert non-standard metallocene representations" + LINE_SEP +
		"  converttosingle           (deprecated) use converttosinglebond" + LINE_SEP +
		"  converttosinglebond       convert faulty bonds to single bonds" + LINE_SEP +
		"  converttowigglydoublebond convert non-stereo double bond represented by" + LINE_SEP +
		"                            crossed double bond to wiggly bond representation" + LINE_SEP +
		"                            into coordinated multicenter representation" + LINE_SEP +
		"  crosseddoublebond         convert non-stereo double bond represented by" + LINE_SEP +
		"                            wiggly bond to crossed double bond representation" + LINE_SEP +
		"  crossedtowiggly           (deprecated) use converttowigglydoublebond" + LINE_SEP +
		"  dearomatize               convert aromatic rings into Kekule form" + LINE_SEP +
		"  expandgroup               expand all abbreviated groups if it is possible" + LINE_SEP +
		"  fixmetallocene            converts metallocenes to coordinative multicenter layout" + LINE_SEP +
		"  fixrgroupattachment       add missing attachments points to members" + LINE_SEP +
		"                            with single location" + LINE_SEP +
		"  fixunusedrgroups          delete unreferenced R-group definitions" + LINE_SEP +
		"  fixvalence                correct valence problem by removing hydrogens" + LINE_SEP +
		"                            or setting charges" + LINE_SEP +
		"  mapmolecule               add atom maps to each atom of the molecule" + LINE_SEP +
		"  mapreaction               add atom maps to the reaction" + LINE_SEP +
		"  neutralize                remove charges from the molecule" + LINE_SEP +
		"  partialclean              recalculate parts of the atom coordinates for 2D layout" + LINE_SEP +
		"  pseudotogroup             convert pseudo atoms to abbreviated groups" + LINE_SEP +
		"                            if pseudo label is a known abbreviated group" + LINE_SEP +
		"  rearomatize               dearomatize the molecule and aromatize it again" + LINE_SEP +
		"  removealias               remove alias values from atoms" + LINE_SEP +
		"  removeatom                remove the problematic atoms from the molecule" + LINE_SEP +
		"  removeatommap             remove atom map numbers" + LINE_SEP +
		"  removeatomqueryproperty   remove atom query properties" + LINE_SEP +
		"  removeatomvalue           remove atom values" + LINE_SEP +
		"  removeattacheddata        remove data attached to atoms" + LINE_SEP +
		"  removebond                remove problematic bonds from the molecule" + LINE_SEP +
		"  removeexplicith           remove explicit hydrogens" + LINE_SEP +
		"  removeinvalidchiralflag   remove the chiral flag" + LINE_SEP +
		"  removeradical             convert radicals to non_radical atoms" + LINE_SEP +
		"  removestereocarebox       remove stereo search markers from double bonds" + LINE_SEP +
		"  removevalenceproperty     remove valence properties from atoms" + LINE_SEP +
		"  removezcoordinate         set the z-coordinates of atoms to zero" + LINE_SEP +
		"  ungroup                   ungroup all abbreviated groups" + LINE_SEP +
		"  wedgeclean                recalculate the orientation of wedge bonds";
	
	/**
	 * The options object which stores the settings when parsing the command
	 * line arguments. 
	 */
	private StructureCheckOptions options;

	/**
	 * Boolean to indicate whether the run of the structure checker is done.
	 */
	private boolean isDone = false;
	
	/**
	 * Boolean to indicate whether the last processed molecule had errors.
	 */
	private boolean isErrorOccured = false;
	
	/**
	 * The stream for the logging.
	 */
	private PrintStream logStream;
	
	/**
	 * The stream for the molecule check report file.
	 */
	private PrintStream reportStream = null;
	
	/**
	 * The stream for accepted molecules.
	 */
	private OutputStream outputStream = System.out;
	
	/**
	 * The stream for discarded molecules.
	 */
	private OutputStream discardedStream = System.out;
	
	/**
	 * The exporter to handle the accepted molecules.
	 */
	private MolExporter outputExporter = null;
	
	/**
	 * The exporter to handle the discarded molecules.
	 */
	private MolExporter discardedExporter = null;
	
	/**
	 * Template-based report logger, created in run only when both a report pattern and a report
	 * path are given; whether it is non-null decides if the logger group and report stream get
	 * closed at the end of run.
	 */
	private TemplateBasedLogger reporter;
	
	/**
	 * Added to the logger group when reporting is on and the report-property option is set; the
	 * exporters then ask for PropertyCheckerLogger.PROPERTY_NAME in their format string.
	 */
	private PropertyCheckerLogger propertyReporter;
	
	/**
	 * Parsed from the report-pattern option in run; stays null when no pattern is given, which
	 * disables the template reporter.
	 */
	private CheckerLogPattern reportPattern;
	/**
	 * Creates the structure checker object.
	 */
	public StructureCheck() {
		// Starts as a PrintStream over a sink that drops every byte, so logError and
		// printStackTrace(logStream) can be called before any log file is opened or when -l is
		// absent; run replaces it when a log path is given.
		logStream = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {}
		});
	}

	/**
	 * Starts the program and catches the exceptions.
	 * @param args the arguments of the command line
	 */
	public static void main(String[] args) {
		// Exceptions that escape run end up here and are reported through logError, which writes
		// to the log stream and to standard error. These include an unreadable log file or
		// configuration and invalid output-type combinations.
		StructureCheck checker = new StructureCheck();
		try {
			checker.run(args);
		}catch(Exception e) {
			checker.logError(e.getMessage());
		}
	}

	/**
	 * The main part of the program. Command line arguments are stored in the
	 * given String[] parameter.
	 */
	public void run(String[] args) {
		// Standard input is read only when no input files or strings are given on the command
		// line.
		InputStream input = System.in;
		ConfigurationReader config;
		options = new StructureCheckOptions();
		// Fills the fields of options from args; every later decision in run reads those fields.
		new JCommander(options, args);
		// The help checks run in a fixed order: checker-action help wins over fixer-action help,
		// which wins over general help. General help also fires when the config option is missing
		// or empty, so a call without -c prints usage and does nothing else.
		if(isCheckerActionHelpPrinting()) {
			//Process checker action help command line tag; print help and exit
			printCheckerActionHelp();
			return;
		} else if(isFixerActionHelpPrinting()) {
			//Process fixer action help command line tag; print help and exit
			printFixerActionHelp();
			return;
		} else if(isHelpPrinting()) {
			//Process help command line tag; print help and exit
			printHelp();
			return;
		}
		// The log file is opened before the configuration is read, so later logError calls and
		// stack traces reach the file. This code is outside the try block below, so its
		// IllegalArgumentException leaves run and is handled in main.
		if(options.logPath != null && !options.logPath.isEmpty()) {
			File log = new File(options.logPath);
			try {
				logStream = new PrintStream(new FileOutputStream(log));
			} catch (FileNotFoundException e) {
				logError("Log file can not be written.");
				e.printStackTrace(logStream);
				throw new IllegalArgumentException(e);
			}
		}

		// The config value is resolved in three steps. A readable regular file is parsed as XML.
		// Anything else is tried as a URL, whose content is parsed as XML. A value that is not a
		// valid URL becomes an action string. For example, "config.xml" naming an existing file
		// takes the first path, while "bondlength" has no protocol, so new URL throws
		// MalformedURLException and it is parsed as actions.
		File file = new File(options.config);
		if(file.canRead() && file.isFile()) {
			try {
				config = new XMLBasedConfigurationReader(new FileInputStream(file));
			} catch (FileNotFoundException e) {
				logError("Configuration file is not readable!");
				e.printStackTrace(logStream);
				throw new IllegalArgumentException(e);
			}
		} else {
			// Not a file: try it as a URL, otherwise treat it as an action string
			try {
				URL url = new URL(options.config);
				config = new XMLBasedConfigurationReader(url.openStream());
			} catch(MalformedURLException e) {
				// Action strings hold checker names separated by "..", optionally followed by "->"
				// and a fixer name, as in "aromaticity..valence".
				config = new ActionStringBasedConfigurationReader(options.config);
			} catch(IOException e) {
				logError("Configuration URL is not readable!");
				e.printStackTrace(logStream);
				throw new IllegalArgumentException(e);
			}
		}
		
		// The pattern is parsed whenever given, but it is used below only if a report path is also
		// set.
		if(options.reportPattern != null) {
			reportPattern = CheckerLogPattern.parse(options.reportPattern);
		}
		
		// Called outside the try block, so an invalid combination of output type and paths throws
		// IllegalArgumentException straight out of run, and isDone stays false.
		configureOutputStreams();
		try {
			// Check for configuration errors
			String configurationErrors = collectConfigurationErrors(config);
			if(!configurationErrors.isEmpty()) {
				System.err.print(configurationErrors);
				if(!options.ignoreConfigurationErrors) {
					return;
				}
			}
			
			// The runner keeps the current molecule and its checker list; processInput feeds it
			// one molecule at a time through setMolecule.
			CheckerRunner checkerRunner= new AdvancedCheckerRunner(config);
			
			// Set default fixmode to FIX for ASK elements 
			for(StructureChecker checker : checkerRunner.getCheckerConfiguration()) {
				if(FixMode.ASK.equals(checker.getDescriptor().getFixMode())) {
					checker.getDescriptor().setFixMode(FixMode.FIX);
				}
			}
			
			// The group fans log events out to every reporter added below; the cast relies on the
			// runner having been created as an AdvancedCheckerRunner just above.
			CheckerLoggerGroup logger = new CheckerLoggerGroup();
			((AdvancedCheckerRunner)checkerRunner).setLogger(logger);
			
			// Configuration errors were already reported and either accepted or turned into an
			// early return above, so the runner is told to ignore them.
			checkerRunner.setIgnoreConfigurationErrors(true);
			
			// The template reporter writes to the report stream and is given the input list as
			// entry info; the report format option, when present, sets the format of the molecules
			// written into the report.
			if(reportPattern != null && options.reportPath != null) {
				reporter = new TemplateBasedLogger(reportPattern, getReportStream());
				reporter.setEntryInfo(options.files);
				if (options.reportFormat != null) {
					reporter.setFormat(options.reportFormat);
				}
				logger.add(reporter);
			}

			// Property reporting is skipped when reporting is off, even if -rp is given.
			if (isReporting() && options.reportProperty) {
				propertyReporter = new PropertyCheckerLogger();
				logger.add(propertyReporter);
			}
			// Each argument is opened by openInputStream as a file path or as literal molecule
			// data. The exporters are closed only after the last input, so molecules from all
			// inputs end up in the same output and discarded files.
			if(options.files != null && !options.files.isEmpty()) {
				for(String filename : options.files) {
					processInput(openInputStream(filename), checkerRunner, filename);
				}
				if(discardedExporter != null) {
					discardedExporter.close();
				}	
				if(outputExporter != null) {
					outputExporter.close();
				}			}
			else {
				// The name "System.in" is only used as the source label in error messages.
				processInput(input, checkerRunner, "System.in");
				if(discardedExporter != null) {
					discardedExporter.close();
				}	
				if(outputExporter != null) {
					outputExporter.close();
				}
			}
			// The report stream is closed only together with the template reporter; because that
			// reporter needs a report path, getReportStream returns the file stream here and not
			// standard output.
			if(reporter != null) {
				logger.close();
				if(getReportStream() != null) {
					getReportStream().close();
				}
			}
		}
		catch(IllegalArgumentException e) {
			// Errors from configuration checking, processing or closing are logged with their
			// stack trace instead of being rethrown, so run still reaches the isDone assignment
			// below.
			logError(e.getMessage());
			e.printStackTrace(logStream);
		} catch (Exception e) {
			logError(e.getMessage());
			e.printStackTrace(logStream);
		}
		// Set after normal completion or a caught exception; the early returns and exceptions
		// thrown before the try block leave it false.
		isDone = true;
	}
	
	/**
	 * Joins the error messages of all InvalidChecker entries in the reader's list, one per line;
	 * an empty result means the configuration has no invalid checkers.
	 */
	private String collectConfigurationErrors(ConfigurationReader config) {
		StringBuilder sb = new StringBuilder();
		for(StructureChecker checker : config.getCheckerList()) {
			if(checker instanceof InvalidChecker) {
				sb.append(((InvalidChecker) checker).getErrorMessage());
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Maps the output type to the two streams; a null stream later means no exporter is created
	 * for it, so molecules of that kind are dropped. Accepted forbids -d and nulls the discarded
	 * stream. Discarded forbids -o and nulls the output stream. Separated needs at least one path,
	 * and the missing one falls back to standard output.
	 */
	private void configureOutputStreams() {
		//Set the correct OutputStreams based on the type option
		switch (options.type) {
			case Accepted:
				if(options.discardedPath == null || options.discardedPath.isEmpty()){
					outputStream = openOutputStream(options.outputPath);
					discardedStream = null;
				}
				else {
					throw new IllegalArgumentException("For output type \"accepted\" the following parameter is not usable: -d --discarded");
				}
				break;
			case Discarded:
				if(options.outputPath == null || options.outputPath.isEmpty()) {
					outputStream = null;
					discardedStream = openOutputStream(options.discardedPath);
				}
				else {
					throw new IllegalArgumentException("For output type \"discarded\" the following parameter is not usable: -o --output");
				}
				break;
			case Separated:
				if((options.discardedPath != null && !options.discardedPath.isEmpty()) || (options.outputPath != null && !options.outputPath.isEmpty())) {
					// For example, "-t separated -d discarded.smi" without -o sends accepted
					// molecules to standard output and discarded ones to the file.
					outputStream = openOutputStream(options.outputPath);
					discardedStream = openOutputStream(options.discardedPath);
				}
				else {
					throw new IllegalArgumentException("For output type \"separated\" "
							+ "must define one of the following: -o --output; -d --discarded");
				}
				break;
			default:
				// The single type assigns the same stream object to both fields; the exporter
				// getters use that identity to share one exporter for both kinds of molecule.
				outputStream = openOutputStream(options.outputPath);
				discardedStream = outputStream;
				break;
		}
	}
	
	/**
	 * Processes the given input.
	 * @param source the given input stream containing the input molecule(s)
	 * @param checkerRunner the given checker runner
	 * @param sourceName the path/link/stream as a String
	 * @throws IOException
	 * @throws MolExportException
	 */
	private void processInput(InputStream source, CheckerRunner checkerRunner, String sourceName) throws IOException, MolExportException {
		// Reads one input record by record, checks or fixes each molecule, and routes it to an
		// exporter; exporters persist across calls so successive inputs append to the same
		// outputs.
		MolImporter importer = null;
		try{
			// If the importer cannot be created, the source is closed and only this input is
			// skipped; run moves on to the next one.
			importer = new MolImporter(source);
		}	catch(IOException e) {
			if(source != null) {
				source.close();
			}
			logError("Can't process input: "+sourceName+" skipping.");
			e.printStackTrace(logStream);
			return;
		}
		// One-based record counter used in error messages; it also counts records that failed to
		// parse.
		long molNum = 0L;
		// Used only when the OCR option is set.
		OCRErrorChecker ocrErrorChecker = new OCRErrorChecker();
		Molecule molecule;
		// A read failure with ignoreErrors set is logged under the number of the record that
		// failed, which counts in molNum, and reading goes on with the next record.
		for(;;) {
			try {
				molecule = importer.read();
			} catch(MolFormatException mfe) {
				mfe.printStackTrace(logStream);
				String message = "Importing molecule caused error: "+mfe.getClass().getName()+", message: "+mfe.getMessage();
				// Without ignoreErrors, the importer is closed and a wrapping MolFormatException
				// leaves processInput; run catches and logs it, and any remaining inputs are not
				// read.
				if(options.ignoreErrors) {
					logMoleculeError(message, sourceName, ++molNum);
					continue;
				} else {
					mfe.printStackTrace(logStream);
					importer.close();
					throw new MolFormatException(message, mfe); 
				}
			}
			// read returns null at the end of the input, which ends the loop.
			if(molecule == null) {
				break;
			}
			molNum++;
			try {
				// With the OCR option, a molecule for which the OCR checker returns a non-null
				// result is skipped entirely and written to neither exporter.
				if(!options.ocr || ocrErrorChecker.check(molecule) == null) {
					checkerRunner.setMolecule(molecule);

					if (isFixing()) {
						// In fix mode a false result from fix counts as an error and sends the
						// molecule to the discarded exporter; in check mode any non-empty check
						// result does.
						isErrorOccured = !checkerRunner.fix();
					} else {
						isErrorOccured = !checkerRunner.checkAndWait().isEmpty();
					}

					// An exporter getter returns null when its stream was nulled for the accepted
					// or discarded output type, so that molecule is dropped.
					if (isErrorOccured) {
						if (getDiscardedExporter() != null) {
							getDiscardedExporter().write(molecule);
						}
					} else {
						if (getOutputExporter() != null) {
							getOutputExporter().write(molecule);
						}
					}
				}
			} catch (Exception e) {
				// Checking, fixing or export failures, including exporter creation errors, are
				// logged under the current record number, and the loop goes on with the next
				// record whether or not ignoreErrors is set.
				logMoleculeError("Checking/fixing molecule caused error: " + e.getClass().getName() + ", message: " + e.getMessage(), sourceName, molNum);
				e.printStackTrace(logStream);
			}
		}
		// Reached only after the end of input; the exporters stay open for later inputs.
		importer.close();
	}
	
	/**
	 * Logs a molecule error.
	 * @param error the error in String
	 * @param file the file of the molecule as a String
	 * @param moleculeNumber the position of the molecule as a long number
	 */
	private void logMoleculeError(String error, String file, long moleculeNumber) {
		// Writes the source name and one-based record number, followed by the message, to the log
		// stream and to standard error.
		if(logStream != null){
			logStream.println("Error occured at input ["+file+"] in molecule ["+moleculeNumber+"]: ");
			logStream.println(error);
		}
		System.err.println("Error occured at input ["+file+"] in molecule ["+moleculeNumber+"]:");
		System.err.println(error);
	}
	
	/**
	 * Logs an error.
	 * @param err the error in String
	 */
	private void logError(String err) {
		// Goes to both the log stream (a discarding sink when no log file is set) and standard
		// error.
		if(logStream != null){
			logStream.println("Error occured:");
			logStream.println(err);
		}
		System.err.println("Error occured: "+err);
	}
	
	/**
	 * Creates an InputStream from the given String.
	 * @param input the input String
	 * @return InputStream the created object
	 */
	private InputStream openInputStream(String input) {
		// An argument naming an existing path is opened as a file; any other text is turned into
		// bytes with the platform default charset and read as molecule data, so "CCO" is imported
		// as that structure.
		InputStream stream = null;
		File file = null;
		file = new File(input);
		if(file.exists()) {
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace(logStream);
				throw new IllegalArgumentException(e);
			}
		} else {
			stream = new ByteArrayInputStream(input.getBytes());
		}
		return stream;
	}
	
	/**
	 * Creates an OutputStream from the given String.
	 * @param path the output path as a String
	 * @return OutputStream the created object
	 */
	private OutputStream openOutputStream(String path) {
		// A null or empty path means standard output; otherwise the file is created or truncated,
		// and failure becomes IllegalArgumentException.
		if(path == null || path.isEmpty()) {
			return System.out; 
		} else {
			try {
				return new FileOutputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace(logStream);
				throw new IllegalArgumentException(e);
			}
		}
	}

	private void printHelp() {
		System.out.println(HELP_STRING);
	}
	
	private void printCheckerActionHelp() {
		System.out.println(CHECKER_ACTION_STRING_HELP);
	}
	
	private void printFixerActionHelp() {
		System.out.println(FIXER_ACTION_STRING_HELP);
	}

	/**
	 * Returns the mode of the run as a boolean.
	 * @return true if the mode is set to fixing
	 */
	protected boolean isFixing() {
		// Fix mode is on when either the -x flag or --mode fix is given.
		return options.fix || options.mode.equals(StructureCheckOptions.Mode.Fix);
	}
	
	/**
	 * Returns if the help printing is set or not.
	 * @return true if the config file is not set or help is set
	 */
	protected boolean isHelpPrinting() {
		// Also true when no configuration was given, since nothing can be checked without one.
		return options.help || options.config == null || options.config.isEmpty();
	}
	
	/**
	 * Returns if the checker action help printing is set or not.
	 * return true if the checker help action printing is set
	 */
	protected boolean isCheckerActionHelpPrinting() {
		return options.helpCheckerAction;
	}
	
	/**
	 * Returns if the fixer action help printing is set or not.
	 * return true if the fixer help action printing is set
	 */
	protected boolean isFixerActionHelpPrinting() {
		return options.helpFixerAction;
	}

	/**
	 * Returns if the reporting is turned on or off
	 * @return true if the reporting is set, false otherwise
	 */
	protected boolean isReporting() {
		// Reporting is on unless the noReport option is set; this also controls the ":T" suffix in
		// the exporter format.
		return !options.noReport;
	}

	/**
	 * Returns if the run is done
	 * @return true if the run is done
	 */
	protected boolean isDone() {
		return isDone;
	}
	
	/**
	 * Returns boolean for if the logging is set or not.
	 * @return boolean if the logging is set or not
	 */
	protected boolean isLogging() {
		// True only for a non-empty log path, matching the condition under which run opens the log
		// file.
		return !(options.logPath == null || options.logPath.isEmpty());
	}
	
	/**
	 * Returns boolean for if the last processed molecule had errors.
	 * @return boolean for if the last processed molecule had errors
	 */
	public boolean isErrorOccured() {
		return isErrorOccured;
	}
	
	/**
	 * Matches by suffix, so any format name ending in "smiles" or "smarts" counts, and null gives
	 * false.
	 */
	private static boolean isSmilesOrSmartsFormat(String format) {
		return format != null && (format.endsWith("smiles") || format.endsWith("smarts"));
	}
	
	/**
	 * Gives a Exporter object based on the options of the run.
	 * @return Exporter object based on the options of the run
	 * @throws Exception when the export format is not valid
	 */
	private MolExporter getOutputExporter() throws Exception {
		if(outputExporter == null) {
			//Report stream gets written as properties ->  T{reportProperty}
			String exportFormat = isSmilesOrSmartsFormat(options.format) &&
				!options.noReport ? options.format + ":T" + (options.reportProperty ? PropertyCheckerLogger.PROPERTY_NAME : "") : options.format;
			// When both kinds of molecule go to the same stream object and the discarded exporter
			// already exists, that exporter is reused, so only one exporter writes to the shared
			// stream.
			if(discardedStream != null && outputStream != null && discardedStream.equals(outputStream) && discardedExporter != null) {
				outputExporter = discardedExporter;
			}
			else if(outputStream != null) {
				try{
					// Creation failure is logged and rethrown; processInput then catches it as a
					// per-molecule error.
					outputExporter = new MolExporter(outputStream, exportFormat);
				}
				catch(Exception e) {
					logError("Output molecule file can not be written!");
					e.printStackTrace(logStream);
					throw e;
				}
			}
		}
		return outputExporter;
	}
	
	/**
	 * Gives a Exporter object based on the options of the run.
	 * @return Exporter object based on the options of the run
	 * @throws Exception when the export format is not valid
	 */
	private MolExporter getDiscardedExporter() throws Exception {
		// Mirror of getOutputExporter: whichever exporter is requested first is created, and the
		// other reuses it when the two streams are the same object.
		if(discardedExporter == null) {
			//Report stream gets written as properties ->  T{reportProperty}
			String exportFormat = isSmilesOrSmartsFormat(options.format) &&
				!options.noReport ? options.format + ":T" + (options.reportProperty ? PropertyCheckerLogger.PROPERTY_NAME : "") : options.format;
			if(discardedStream != null && outputStream != null && discardedStream.equals(outputStream) && outputExporter != null) {
				discardedExporter = outputExporter;
			}
			else if(discardedStream != null) {
				try{
					discardedExporter = new MolExporter(discardedStream, exportFormat);
				}
				catch(Exception e) {
					logError("Discarded molecule file can not be written!");
					e.printStackTrace(logStream);
					throw e;
				}
			}
		}
		return discardedExporter;
	}

	/**
	 * Gives the write stream for the report
	 * @return PrintStream for molecule check report
	 * @throws FileNotFoundException
	 */
	private PrintStream getReportStream() throws FileNotFoundException {
		// Created on first call: it opens or truncates the report file when a path is set, and
		// falls back to standard output otherwise.
		if (reportStream == null) {
			try {
				if (options.reportPath != null && !options.reportPath.isEmpty()) {
					reportStream = new PrintStream(options.reportPath);
				} else {
					reportStream = System.out;
				}
			} catch (FileNotFoundException e) {
				logError("Report file can not be written!");
				e.printStackTrace(logStream);
				throw e;
			}
		}
		return reportStream;
	}

	/**
	 * Null unless run created the template reporter, which needs both a report pattern and a
	 * report path.
	 */
	public TemplateBasedLogger getReporter() { return reporter; }

}
