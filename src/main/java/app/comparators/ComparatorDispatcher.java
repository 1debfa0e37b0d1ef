/*
 * A single Comparator whose ordering is chosen by the integer kind fixed at construction. Each
 * compare call switches on kind and casts both arguments to the type that case expects. It then
 * either compares them itself or hands them to a static helper in another class. Passing objects
 * of the wrong type for the kind fails with ClassCastException at the cast.
 */
package app.comparators;

import java.io.File;
import java.util.Comparator;

import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.google.DriveV3;
import mic.app.gastosdiarios_clasico.graphics.ViewGraphics;
import mic.app.gastosdiarios_clasico.models.ModelCategoryWidth;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.models.ModelLanguage;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.models.ModelReportDouble;
import mic.app.gastosdiarios_clasico.models.ModelReportSimple;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.server.Value;
import mic.app.gastosdiarios_clasico.server.backups.SaveDatabaseFromJson;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

/**
 * The {@link Comparator} dispatcher.
 */
public final class ComparatorDispatcher implements Comparator {

	/**
	 * Final, so one instance keeps one ordering; 0 to 14 select a case, and any other value,
	 * negative ones included, falls to the default file-name order.
	 */
	public final int kind;

	public ComparatorDispatcher(int kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(Object first, Object second) {
		switch (kind) {
			case 0:
				// Case-sensitive String order by char value, so "Zeta" sorts before "alpha".
				return ((String) first).compareTo((String) second);
			case 1:
				// Double.compareTo places NaN above every other value and -0.0 below 0.0.
				return ((Double) first).compareTo((Double) second);
			case 2:
				return FileManager.compareFiles((File) first, (File) second);
			case 3:
				return FragmentReportByCategory.compareDescending((ModelReportCategory) first, (ModelReportCategory) second);
			case 4:
				return FragmentReportByCategory.compareAscending((ModelReportCategory) first, (ModelReportCategory) second);
			case 5:
				return FragmentReportByDate.compareDoubleDateDesc((ModelReportDouble) first, (ModelReportDouble) second);
			case 6:
				return FragmentReportByDate.compareDoubleDateAsc((ModelReportDouble) first, (ModelReportDouble) second);
			case 7:
				return FragmentReportByDate.compareSimpleDateAsc((ModelReportSimple) first, (ModelReportSimple) second);
			case 8:
				return FragmentReportByDate.compareSimpleDateDesc((ModelReportSimple) first, (ModelReportSimple) second);
			case 9:
				// Only the getValue strings are compared, ignoring case, so "english" and
				// "English" tie.
				return ((ModelLanguage) first).getValue().compareToIgnoreCase(((ModelLanguage) second).getValue());
			case 10:
				return DriveV3.compareBackupDates((ModelFileBackup) first, (ModelFileBackup) second);
			case 11:
				return ViewGraphics.compareTextWidth((ModelCategoryWidth) first, (ModelCategoryWidth) second);
			case 12:
				return SaveDatabaseFromJson.compareById((Value) first, (Value) second);
			case 13:
				return IconFactory.compareSections((Section) first, (Section) second);
			case 14:
				// Arguments swapped, so names sort descending, with "b.txt" before "a.txt"; the
				// default case is the ascending form.
				return ((File) second).getName().compareTo(((File) first).getName());
			default:
				return ((File) first).getName().compareTo(((File) second).getName());
		}
	}
}
