/*
 * Reports a molecule made of more than one disconnected fragment without highlighting any atom or
 * bond; the fragment count from getFragCount(1) decides the outcome and feeds the error
 * description.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;

@CheckerInfo(
        name="Multicomponent Checker",
        localMenuName="Multicomponent",
        description="Detects disconnected fragments",
        noErrorMessage="No multicomponent found",
        oneErrorMessage="multicomponent found",
        moreErrorMessage="multicomponents found",
        actionStringToken="multicomponent",
        helpText="Checker detects multiple components in scheme"
)
public class MultiComponentChecker extends AbstractStructureChecker {
    public MultiComponentChecker() {
        super(StructureCheckerErrorType.MULTI_COMPONENT);
    }

    protected StructureCheckerResult check1(Molecule m) {
        // Example: three fragments give a result with a description count of 3, while one or zero
        // fragments give null. The count is computed twice with the same argument.
        return m.getFragCount(1) <= 1 ? null : new DefaultStructureCheckerResult(this, new ArrayList(), new ArrayList(), this.errorType, m, this.getErrorDescription(m.getFragCount(1)), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon());
    }
}
