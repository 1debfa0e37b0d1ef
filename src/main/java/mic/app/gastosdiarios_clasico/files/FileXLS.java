/*
 * Writes a list of ModelExport rows into a one-sheet Excel workbook with the jxl library, laid out
 * by one of six report types. create() builds the workbook and then writes a header block: title
 * in row 0, subtitle in row 1, selected accounts in row 2 and column headers in row 4. It then
 * writes one data row per item from row 5, a blank row, and a totals row whose columns depend on
 * the type. The header merges span listHeaders.size() columns, so the headers passed in should
 * match the chosen type's column count.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;

@SuppressWarnings({"RedundantSuppression", "ResultOfMethodCallIgnored", "unused", "deprecation", "BooleanMethodIsAlwaysInverted"})
public class FileXLS {

    private static final String TAG = "FILE_XLS";
    // Values accepted by create's type argument. Each one picks which item fields go into which
    // columns. Any other value still advances the row counter but writes no data or totals cells.
    private static final int MOVEMENT_LIST = 0;
    private static final int REPORT_BY_CATEGORY = 1;
    private static final int REPORT_BY_DATE = 2;
    private static final int REPORT_BY_DATE_DAY = 3;
    private static final int AGENDA = 4;
    private static final int TRENDS_BY_CATEGORY = 5;
    private final Context context;
    private final CustomDialog customDialog;
    private final Functions functions;
    private final String title;
    // Not final because writeCurrentDate replaces an empty subtitle with today's date, and keeps
    // it for any later call. It must not be null, since isEmpty() is called on it.
    private String subtitle;
    // Each entry becomes one sheet row. The totals helpers also sum this list.
    private final List<ModelExport> listExport;
    // Its size sets where the merged title rows end (column size minus one), and gives the text of
    // each header cell in row 4.
    private final List<String> listHeaders;

    // Keeps the given lists by reference. The dialog and helper objects are built from the same
    // context, which is also used later for the telephony service and the database.
    public FileXLS(Context context, String title, String subtitle, List<ModelExport> listExport, List<String> listHeaders) {

        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.listExport = listExport;
        this.listHeaders = listHeaders;
        this.customDialog = new CustomDialog(context);
        this.functions = new Functions(context);
    }

    // Builds a new format on each call from a key. "date", "time", "number" and "money" each pick
    // a display format; any other key, such as "text", keeps a plain Tahoma 10 format. All keys
    // except "total" then get a thin grey border and the Tahoma font. "total" is replaced outright
    // by a bold, two-decimal format with a double black border and a pale blue background.
    private WritableCellFormat getCellFormat(String cellType) {

        WritableFont timesRoman = new WritableFont(WritableFont.TAHOMA, 10);
        WritableCellFormat cellFormat = new WritableCellFormat(timesRoman);

        try {

            // These are separate ifs rather than else-if, but the keys are distinct, so at most
            // one of them matches.
            if (cellType.equals("date")) {

                cellFormat = new WritableCellFormat(DateFormats.FORMAT2);
            }
            if (cellType.equals("time")) {

                cellFormat = new WritableCellFormat(DateFormats.FORMAT7);
            }
            if (cellType.equals("number")) {

                cellFormat = new WritableCellFormat(NumberFormats.FLOAT);
            }
            if (cellType.equals("money")) {

                cellFormat = new WritableCellFormat(new NumberFormat("0.00"));
            }

            // The font is set again here because the display-format constructors above take no
            // font argument.
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
            cellFormat.setFont(timesRoman);

            if (cellType.equals("total")) {

                WritableFont timesBold = new WritableFont(WritableFont.TAHOMA, 10, WritableFont.BOLD);
                cellFormat = new WritableCellFormat(new NumberFormat("0.00"));
                cellFormat.setBorder(Border.ALL, BorderLineStyle.DOUBLE, Colour.BLACK);
                cellFormat.setBackground(Colour.PALE_BLUE);
                cellFormat.setFont(timesBold);
            }

        } catch (WriteException wex) {

            // On failure the format is returned as far as it was built, for example without its
            // border.
            Log.e(TAG, "Error: " + wex.getMessage());
        }

        return cellFormat;
    }

    // Reads the network country code from the telephony service. requireNonNull throws
    // NullPointerException when the service is absent, and create does not catch that exception.
    private String getIsoCode() {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return Objects.requireNonNull(tm).getNetworkCountryIso();
    }

    // Sums getAmount over all items; an empty list gives 0.0. create calls this and the two
    // helpers below only when the list is not empty.
    private double getTotalAmount() {

        double total = 0.0;

        for (int i = 0; i < listExport.size(); i++) total += listExport.get(i).getAmount();

        return total;
    }

    private double getTotalExpense() {

        double total = 0.0;

        for (int i = 0; i < listExport.size(); i++) total += listExport.get(i).getExpense();

        return total;
    }

    private double getTotalIncome() {

        double total = 0.0;

        for (int i = 0; i < listExport.size(); i++) total += listExport.get(i).getIncome();

        return total;
    }

    // Writes the subtitle centred in row 1, merged from column 0 to the last header column.
    private void writeCurrentDate(WritableSheet writable) {

        WritableFont timesRoman = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat headerFormat = new WritableCellFormat(timesRoman);

        try {

            // Only an empty subtitle is replaced; a caller's non-empty subtitle is written as
            // given.
            if (subtitle.isEmpty()) subtitle = functions.getCompleteDate(functions.getDate());

            headerFormat.setAlignment(Alignment.CENTRE);
            writable.mergeCells(0, 1, listHeaders.size() - 1, 1);
            writable.addCell(new Label(0, 1, subtitle, headerFormat));

        } catch (WriteException wex) {

            Log.e(TAG, "Error: " + wex.getMessage());
        }
    }

    // Writes one bold, bordered, pale-blue cell per header across row 4, in list order. Row 3 is
    // never written, so it stays as a gap below the title block.
    private void writeHeaders(WritableSheet writable) {

        WritableFont timesRoman = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.BOLD);
        WritableCellFormat headersFormat = new WritableCellFormat(timesRoman);

        try {

            headersFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            headersFormat.setAlignment(Alignment.CENTRE);
            headersFormat.setBackground(Colour.PALE_BLUE);

            for (int i = 0; i < listHeaders.size(); i++) {

                writable.addCell(new Label(i, 4, listHeaders.get(i), headersFormat));
            }

        } catch (WriteException wex) {

            Log.e(TAG, "Error: " + wex.getMessage());
        }
    }

    // Writes the selected-accounts text centred in row 2. It opens a Database in this package and
    // passes it to Functions to build that text.
    private void writeSelectedAccount(WritableSheet writable) {

        WritableFont timesRoman = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat headerFormat = new WritableCellFormat(timesRoman);

        try {

            headerFormat.setAlignment(Alignment.CENTRE);
            writable.mergeCells(0, 2, listHeaders.size() - 1, 2);
            Database dba = new Database(context);
            String titlePage = functions.getSelectedAccounts(dba);
            writable.addCell(new Label(0, 2, titlePage, headerFormat));

        } catch (WriteException wex) {

            Log.e(TAG, "Error: " + wex.getMessage());
        }
    }

    // Writes the title in bold 14 point, centred across row 0. Unlike the other header writers, it
    // logs failures at info level.
    private void writeTitle(WritableSheet writable) {

        WritableFont timesRoman = new WritableFont(WritableFont.TAHOMA, 14, WritableFont.BOLD);
        WritableCellFormat headerFormat = new WritableCellFormat(timesRoman);

        try {

            headerFormat.setAlignment(Alignment.CENTRE);
            writable.mergeCells(0, 0, listHeaders.size() - 1, 0);
            writable.addCell(new Label(0, 0, title, headerFormat));

        } catch (WriteException wex) {

            Log.i(TAG, "Error: " + wex.getMessage());
        }
    }

    // Writes the whole workbook to the file in one pass and returns true on success. On the caught
    // failures it shows a dialog, logs the error and returns false.
    public boolean create(File file, int type) {

        try {

            WritableWorkbook workbook;
            WritableSheet writable;
            WorkbookSettings workbookSettings = new WorkbookSettings();
            // The workbook locale is built from the network country code returned by getIsoCode.
            workbookSettings.setLocale(new Locale(getIsoCode()));
            workbook = Workbook.createWorkbook(file, workbookSettings);
            // A single sheet, named after the title, is created at index 0.
            writable = workbook.createSheet(title, 0);

            SheetSettings sheetSettings = writable.getSettings();
            sheetSettings.setShowGridLines(false);
            sheetSettings.setDefaultColumnWidth(15);

            // style and text come from the same key. Only text is centred below, and it is used
            // for the period column, so periods are centred while labels keep the default
            // alignment.
            WritableCellFormat style = getCellFormat("text");
            WritableCellFormat money = getCellFormat("money");
            WritableCellFormat date = getCellFormat("date");
            WritableCellFormat time = getCellFormat("time");
            WritableCellFormat text = getCellFormat("text");
            WritableCellFormat total = getCellFormat("total");
            text.setAlignment(Alignment.CENTRE);

            // The header writers fill rows 0 to 2 and row 4, leaving rows from 5 free for data.
            writeTitle(writable);
            writeCurrentDate(writable);
            writeSelectedAccount(writable);
            writeHeaders(writable);

            // The first data row sits directly under the headers in row 4.
            int row = 5;

            // With an empty list, neither data nor totals are written, so the file holds only the
            // header block.
            if (!listExport.isEmpty()) {

                for (int i = 0; i < listExport.size(); i++, row++) {

                    ModelExport item = listExport.get(i);

                    // Column layout per type. For example, MOVEMENT_LIST uses eight columns (0 to
                    // 7) and AGENDA uses four (0 to 3).
                    switch (type) {

                        case MOVEMENT_LIST:

                            writable.addCell(new Number(0, row, item.getPeriod(), text));
                            writable.addCell(new DateTime(1, row, item.getDate(), date));
                            writable.addCell(new DateTime(2, row, item.getTime(), time));
                            writable.addCell(new Label(3, row, item.getAccount(), style));
                            writable.addCell(new Label(4, row, item.getCategory(), style));
                            writable.addCell(new Number(5, row, item.getIncome(), money));
                            writable.addCell(new Number(6, row, item.getExpense(), money));
                            writable.addCell(new Label(7, row, item.getDetail(), style));
                            break;

                        case REPORT_BY_CATEGORY:

                            writable.addCell(new Number(0, row, item.getPeriod(), text));
                            writable.addCell(new Label(1, row, item.getConcept(), style));
                            writable.addCell(new Number(2, row, item.getAmount(), money));
                            break;

                        case REPORT_BY_DATE:

                            writable.addCell(new Number(0, row, item.getPeriod(), text));
                            writable.addCell(new Label(1, row, item.getConcept(), style));
                            writable.addCell(new Number(2, row, item.getIncome(), money));
                            writable.addCell(new Number(3, row, item.getExpense(), money));
                            break;

                        case REPORT_BY_DATE_DAY:

                            writable.addCell(new Number(0, row, item.getPeriod(), text));
                            writable.addCell(new Label(1, row, item.getConcept(), style));
                            writable.addCell(new Number(2, row, item.getIncome(), money));
                            writable.addCell(new Number(3, row, item.getExpense(), money));
                            writable.addCell(new Label(4, row, item.getDetail(), style));
                            break;

                        case AGENDA:

                            writable.addCell(new Number(0, row, item.getPeriod(), text));
                            writable.addCell(new Number(1, row, item.getIncome(), money));
                            writable.addCell(new Number(2, row, item.getExpense(), money));
                            writable.addCell(new Number(3, row, item.getBalance(), money));
                            break;

                        case TRENDS_BY_CATEGORY:

                            // In TRENDS_BY_CATEGORY, an item with an empty concept is a category
                            // line with its amount in column 2. An item with a concept becomes a
                            // heading row with the concept in column 0 and blanks in columns 1 and
                            // 2.
                            if (item.getConcept().isEmpty()) {

                                writable.addCell(new Label(0, row, "", style));
                                writable.addCell(new Label(1, row, item.getCategory(), style));
                                writable.addCell(new Number(2, row, item.getAmount(), money));

                            } else {

                                writable.addCell(new Label(0, row, item.getConcept(), style));
                                writable.addCell(new Label(1, row, "", style));
                                writable.addCell(new Label(2, row, "", style));
                            }
                            break;
                    }
                }

                // leave one empty row before the totals
                row++;

                // The totals reuse the data columns of the same type. With three items in rows 5
                // to 7, the loop ends with row at 8, the increment makes it 9, and the totals go
                // in row 9.
                switch (type) {

                    case MOVEMENT_LIST:

                        // Only the income and expense columns get totals; the other columns of
                        // this row stay empty.
                        writable.addCell(new Number(5, row, getTotalIncome(), total));
                        writable.addCell(new Number(6, row, getTotalExpense(), total));
                        break;

                    case REPORT_BY_CATEGORY:

                        Log.i(TAG, "Report by category");

                        writable.addCell(new Number(2, row, getTotalAmount(), total));
                        break;

                    case REPORT_BY_DATE:

                        writable.addCell(new Number(2, row, getTotalIncome(), total));
                        writable.addCell(new Number(3, row, getTotalExpense(), total));
                        break;

                    case REPORT_BY_DATE_DAY:

                        Log.i(TAG, "Report by day");

                        writable.addCell(new Number(2, row, getTotalIncome(), total));
                        writable.addCell(new Number(3, row, getTotalExpense(), total));
                        break;

                    case AGENDA:

                        // The balance column 3 gets no total here, only income and expense.
                        writable.addCell(new Number(1, row, getTotalIncome(), total));
                        writable.addCell(new Number(2, row, getTotalExpense(), total));
                        break;

                    case TRENDS_BY_CATEGORY:

                        writable.addCell(new Number(2, row, getTotalAmount(), total));
                        break;
                }

            }

            // Cells exist only in memory until write() runs. write() must come before close(),
            // which finishes and releases the file.
            workbook.write();

            workbook.close();

            return true;

        } catch (IOException ex) {

            // The dialog names the file and shows the exception message.
            customDialog.showDialog(R.string.message_attention_21,
                    file.getName() + "\n error: " + ex.getMessage(), R.layout.dialog_attention);

            Log.e(TAG, "Error: " + ex.getMessage());

        } catch (ArrayIndexOutOfBoundsException ex) {

            // This catches index errors raised while building cells and shows the message under a
            // separate dialog title.
            customDialog.showDialog(R.string.message_attention_29,
                    "ArrayIndexOutOfBoundsException!\nerror: " + ex.getMessage(), R.layout.dialog_attention);

            Log.e(TAG, "Error: " + ex.getMessage());

        } catch (WriteException | OutOfMemoryError ex) {

            customDialog.showDialog(R.string.message_attention_29,
                    "WriteException!\nerror: " + ex.getMessage(), R.layout.dialog_attention);

            Log.e(TAG, "Error: " + ex.getMessage());
        }

        return false;
    }

}
