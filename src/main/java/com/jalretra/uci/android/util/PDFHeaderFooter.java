/*
 * Decorates every page of an iText PDF with a header and a footer, acting as a page-event listener
 * attached to a PdfWriter. When a page starts it adds a bold title paragraph, a logo image at a
 * fixed spot and a separator line to the document flow. When a page ends it draws a rule across
 * the page near the bottom and centres a "page N" label under it. Both handlers measure from the
 * writer's "art" box, so that box must be set on the writer before pages are written. Any
 * exception in either handler is caught and logged, so a decoration error does not stop the
 * document.
 */
package com.jalretra.uci.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalretra.uci.android.R;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.brivetia.crashlog.AndroidLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds a Context only so it can load the header logo from the app's resources.
 */
public class PDFHeaderFooter extends PdfPageEventHelper {
	private static final String TAG = "PDFHeaderFooter";
	private Context mContext;
	public PDFHeaderFooter(Context mContext){
		this.mContext=mContext;
	}

	@Override
    public void onEndPage(PdfWriter writer, Document document) {	
		super.onEndPage(writer, document);

		try {

			// Every footer position below comes from this box, not from the page size or the
			// document margins.
			Rectangle rect = writer.getBoxSize("art");
			PdfContentByte cb = writer.getDirectContent();

			// footer separator
			BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA,BaseFont.CP1252, false);
			cb.setFontAndSize(bf, 24);
			
			// The rule sits 40 points above the box bottom and the label baseline 20 points above
			// it, so the label falls under the line; with a bottom of 36 the line is at 76 and the
			// label at 56.
			cb.moveTo(rect.getLeft(), rect.getBottom()+40);
			cb.lineTo(rect.getRight(), rect.getBottom()+40);
			cb.stroke();
			// The label is centred on the box's horizontal midpoint, e.g. left 36 and right 559
			// give x = 297.5, and is numbered from the writer's current page count.
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(String.format("page %d", writer.getPageNumber())), (rect.getLeft() + rect.getRight()) / 2, rect.getBottom()+20, 0);

		} catch (Exception e) {
			AndroidLog.e(TAG, "" + e.getMessage());
		}
	}

	@Override
	public void onStartPage(PdfWriter writer, Document document) {
		super.onStartPage(writer, document);
		try {

			Rectangle rect = writer.getBoxSize("art");


			// The title is added through document.add, so it takes space at the top of the page
			// flow rather than being drawn at a fixed point.
			Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
			Paragraph subPara = new Paragraph("JalreTra UCI-FRAM", catFont);
			document.add(subPara);

			Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_header);
			ByteArrayOutputStream baosHeader = new ByteArrayOutputStream();
			// iText's Image needs encoded image bytes, so the decoded bitmap is re-encoded as PNG;
			// the quality value is ignored for PNG, which is lossless.
			largeIcon.compress(Bitmap.CompressFormat.PNG, 100, baosHeader);
			byte[] bytHeader = null;
			try {
				bytHeader = baosHeader.toByteArray();
				baosHeader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}


			Image image1 = Image.getInstance(bytHeader);
			// An absolute position keeps the logo out of the text flow: x is fixed at 400 and y is
			// 80 points below the top of the art box.
			image1.setAbsolutePosition(400f, rect.getTop()-80f);
			document.add(image1);

			// Line separator
			LineSeparator ls = new LineSeparator();
			ls.drawLine(new PdfContentByte(writer), rect.getLeft(), rect.getRight(), 0);
			// Adding the separator as a Chunk places the line in the flow just under the title
			// paragraph.
			document.add(new Chunk(ls));
		}catch(Exception e) {
			AndroidLog.e(TAG, "" + e.getMessage());
		}
	}
}
