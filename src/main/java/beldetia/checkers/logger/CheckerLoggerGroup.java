/*
 * Forwards each logger event to every logger added, in the order of addition, so one runner can
 * feed several reports; being itself a StructureCheckerLogger, a group can sit inside another
 * group.
 */
package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Passes every event to each of its loggers, in the order they were added.
 */
public class CheckerLoggerGroup implements StructureCheckerLogger {

    /**
     * Duplicates are kept, so a logger added twice gets each event twice.
     */
    private final List loggers = new ArrayList();

    /**
     * Adds a logger to the group.
     *
     * @param logger the logger
     */
    public void add(StructureCheckerLogger logger) {
        // A null logger is dropped here, so the loops never meet null.
        if (logger != null) {
            loggers.add(logger);
        }
    }

    @Override
    public void onFirstCheck(Molecule molecule, List results) {
        for (Iterator it = loggers.iterator(); it.hasNext();) {
            ((StructureCheckerLogger) it.next()).onFirstCheck(molecule, results);
        }
    }

    @Override
    public void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer,
            boolean success) {
        for (Iterator it = loggers.iterator(); it.hasNext();) {
            ((StructureCheckerLogger) it.next()).onFix(original, fixed, result, fixer, success);
        }
    }

    @Override
    public void onLastCheck(Molecule molecule, List results) {
        for (Iterator it = loggers.iterator(); it.hasNext();) {
            ((StructureCheckerLogger) it.next()).onLastCheck(molecule, results);
        }
    }

    @Override
    public void close() {
        // An exception from one logger ends the loop, so loggers after it are not closed.
        for (Iterator it = loggers.iterator(); it.hasNext();) {
            ((StructureCheckerLogger) it.next()).close();
        }
    }
}
