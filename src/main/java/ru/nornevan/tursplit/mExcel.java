/*
 * Wraps an Apache POI .xls workbook, both to build a one-sheet "Report" row by row and to read
 * every row of the first sheet of an opened file as strings. To write, call Create, then
 * writerowfile once per row, then Close(fileName) to save. To read, call Open(uri) and then
 * ReadRows. Failures are shown through mCommon.AlertET and reported as false or null instead of
 * being thrown.
 */
package ru.nornevan.tursplit;

import android.content.Context;
import android.net.Uri;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;

public class mExcel {
    final Context context;
    private HSSFWorkbook workbook;
    private HSSFSheet worksheet;
    /**
     * Index of the next row writerowfile creates; it starts at 0 and goes up by one for each
     * written row.
     */
    private int crow;
    /**
     * The one [h]:mm:ss.000 style that every "%t" cell shares.
     */
    private CellStyle timeStyle;

    public mExcel(Context context) {
        this.context = context;
    }
    public void Create(){
        workbook = new HSSFWorkbook();
        worksheet = workbook.createSheet("Report");
    }
    /**
     * Releases the workbook without saving it; with no workbook it does nothing.
     */
    public void Close(){
        try{
            if (workbook != null) workbook.close();
        } catch (Exception ex){
            mCommon.AlertET(context, ex, "");
        }
    }

    /**
     * Saves the whole workbook into a temp file named fileName and returns it, or returns null
     * after an alert.
     */
    public File Close(String fileName){
        try {
            final File file = mCommon.getTempFile(context, fileName);
            final PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, false),"windows-1251"));
            try {
                workbook.write(file);
                writer.flush();
            } finally {
                writer.close();
            }
            return file;
        } catch (Exception ex) {
            mCommon.AlertET(context, ex, "");
            return null;
        }
    }

    public void writerowfile(List<String> values){
        // Post-increment: the first call fills row 0, the next row 1.
        final HSSFRow row = worksheet.createRow(crow++);
        for (int i = 0; i < values.size(); i++) {
            final String value = values.get(i);
            final HSSFCell cell = row.createCell(i);
            // Only a value longer than the bare marker gets the time style, so "%t12:30" is styled
            // but "%t" alone is not; the cell still stores the full text.
            if (value.length() > 2 && value.startsWith("%t")) {
                // Built on first use, so any number of time cells add a single style record to the
                // workbook.
                if (timeStyle == null) {
                    timeStyle = workbook.createCellStyle();
                    final CreationHelper createHelper = workbook.getCreationHelper();
                    timeStyle.setDataFormat(createHelper.createDataFormat().getFormat("[h]:mm:ss.000"));
                }
                cell.setCellStyle(timeStyle);
            }
            cell.setCellValue(value);
        }
    }

    /**
     * Replaces any current workbook; only sheet 0 is read later.
     */
    public boolean Open(Uri uri){
        try {
            final InputStream is = context.getContentResolver().openInputStream(uri);
            if (is == null) return false;
            workbook = new HSSFWorkbook(is);
            worksheet = workbook.getSheetAt(0);
            is.close();
            return true;
        } catch (Error e) {
            // When POI reports an Error that has a cause, the cause is shown; otherwise the
            // Error's text is wrapped in an mException.
            final Throwable cause = e.getCause();
            if (cause == null)
                mCommon.AlertET(context, new mException("mExcel.open", e.toString()), "");
            else
                mCommon.AlertET(context, (Exception)cause, "");
            return false;
        } catch (Exception e) {
            mCommon.AlertET(context, e, "");
            return false;
        }
    }

    public List<List<String>> ReadRows(){
        try {
            final List<List<String>> rows = new ArrayList<>();
            // getLastRowNum is the zero-based last index, hence <=; missing rows still add a list,
            // keeping list positions equal to sheet row numbers.
            for (int r = 0; r <= worksheet.getLastRowNum(); r++) {
                final List<String> values = new ArrayList<>();
                final HSSFRow row = worksheet.getRow(r);
                // Empty cells and cells whose string value cannot be read are skipped, so a row's
                // list can be shorter than its column count. A blank row gives an empty list.
                if (row != null) for (int c = 0; c <= row.getLastCellNum(); c++) {
                    final HSSFCell cell = row.getCell(c);
                    if (cell != null)
                        try {
                            // In POI a numeric cell throws here, so numbers drop out of the row.
                            values.add(cell.getStringCellValue());
                        } catch (Exception ex) {
                            continue;
                        }
                }
                rows.add(values);
            }
            return rows;
        } catch (Exception e) {
            // Any failure while walking the sheet discards all rows read so far and returns null.
            mCommon.AlertET(context, e, "");
            return null;
        }
    }
}
