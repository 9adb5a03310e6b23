/*
 * Plain stand-in for the sketcher's checker result wrapper (the sketcher is a host program that
 * is not rebuilt here): a checker result that wraps another one.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.result.StructureCheckerResult;

public interface CheckerResultWrapper extends StructureCheckerResult {

    StructureCheckerResult getResult();
}
