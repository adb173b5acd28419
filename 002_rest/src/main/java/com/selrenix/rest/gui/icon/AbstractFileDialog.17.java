package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.util.DateFormatter;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.lang.Translator;
import com.selrenix.rest.manager.ClockManager;
import com.selrenix.rest.manager.ServerTimeManager;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.gui.colors.Palette;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Date;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import org.ocpsoft.prettytime.PrettyTime;

public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow{

	JTable fileTable;

	protected void showDemoExpired(UserFileIndexEntry onlineIndexEntry) {
		System.out.println("OnlineFileChooser -> DemoVersion is expired"+onlineIndexEntry.getDescription());
	}

	// Renders online file entries with the time left for demo projects or the expiry of their ticket.
	protected class FileCellRenderer extends DefaultTableCellRenderer {

		public FileCellRenderer(Font font) {
			setFont(font);
	}
		@Override
		public Component getTableCellRendererComponent(

				JTable table, Object value, boolean isSelected,

				boolean hasFocus, int row, int column) {

			// Focus is passed as false, so no focus border is drawn.
			super.getTableCellRendererComponent(table, value,
					isSelected, false, row, column);

			if (isSelected) {
				setForeground(new Color(255, 255, 255,180));
			} else {
				setForeground(new Color(0, 0, 0,180));
			}

			// Reads the entry from column 0 of fileTable whatever column is being rendered, so
			// that column must hold a UserFileIndexEntry.
			UserFileIndexEntry info = (UserFileIndexEntry) fileTable.getValueAt(row,
					0);
			setEnabled(isRowEnabled(info));
			Date now = new Date();
			PrettyTime p= new PrettyTime (now);

			boolean isOldVersion=true;
			// Only versions 400 to 499 count as current; every other version is greyed as old.
			if (info.fileVersion >= 400&&info.fileVersion<=499)
				isOldVersion=false;
			if (info.specialObject != null
					&& info.specialObject instanceof Long) {
				// The demo deadline is an offset added to server time, then measured against the
				// local clock. For example, an offset of 600000 with equal server and local times
				// gives 600000 ms, which is 10 minutes.
				long millis = (Long) info.specialObject
						+ ServerTimeManager.getInstance()
								.getTimeMillis()
						- ClockManager
								.getInstance().getClock();
				// Integer division truncates, so less than one full minute left counts as 0 and
				// takes the "deleted now" branch.
				long minutes = (millis / 1000) / 60;
				String time = p.format(new Date((Long) info.specialObject+
						ServerTimeManager.getInstance()
						.getTimeMillis()));
				StringBuffer sb = new StringBuffer();
				sb.append("<html><b>").append(
						Translator.translate("DemoProjekt"))
						.append("</b> ");
				if (minutes > 0) {
					if (isSelected)
						sb.append("<font color='white'>").append(
								Translator.translate("_wirdInXMinGeloescht",
										time));
					else
					sb.append("<font color='").append(
							GridBagHelper2.toHex(Palette.getColor(500).getHex()))
							.append("'>").append(
									Translator.translate("_wirdInXMinGeloescht",
											time));
				} else {
					sb.append("<font color='").append(
							GridBagHelper2.toHex(Palette.getColor(1400).getMainColor())).append("'>" +
									"<b>").append(
							Translator.translate("wirdJetztGeloescht"))
							.append("</b>");
					// This runs on every repaint of an expired demo row, not once per entry.
					showDemoExpired(info);
				}
				sb.append("</html>");
				this.setText(sb.toString());
			} else if (info.expiredDate != null) {
				
				long minutes = (info.expiredDate - ClockManager.getInstance()
						.getClock()) / 1000 / 60;
				String some = null;
				// Without a project key or entry key, some stays null and the unnamed ticket text
				// is used.
				if (getProjectKey() != null
						&& info.OnlineProjektKey != null)
					some = Translator.translate(
							"_FuzVersionUndEdition", Integer.valueOf(info.fileVersion / 100),
							getProjectKey().getName(info.OnlineProjektKey));
				StringBuffer sb = new StringBuffer();
				sb.append("<html> ");
				if (isSelected)
					sb.append("<font color='white'>");
				else if (isOldVersion|| minutes<=0)
					sb.append("<font color='grey'>");
				else
					sb.append("<font color='").append(
							GridBagHelper2.toHex(Palette.getColor(500)
									.getFontColor())).append("'>");
				
				String expiredText= DateFormatter.formatDate(info.expiredDate.longValue());
				if (minutes>0)
				{
					sb.append(Translator.translate(
							"_kannBisXXBearbeitetWerden",
							some != null ? Translator.translate("_NamedOnlineTicket", some) : Translator.translate("UnNamedOnlineTicket"),
									expiredText));
					if (isOldVersion)
						setToolTipText(Translator.translateFormatted("KannEventuelKonvertiertWerdenToolTip", new Object[0]));
					else
						setToolTipText(Translator.translate("_kannBisXXBearbeitetWerdenTooltip", some != null ? Translator.translate("_NamedOnlineTicket", some) : Translator.translate("UnNamedOnlineTicket"),expiredText));

				}
				else{
					sb.append(Translator.translate(
							"_kannSeitXXNichtBearbeitetWerden",
							some != null ? Translator.translate("_NamedOnlineTicket", some) : Translator.translate("UnNamedOnlineTicket"),
								expiredText));
							
							setToolTipText(Translator.translate("KannNichtBearbeitetWerdenToolTip"));
				}
				sb.append("</html>");
				this.setText(sb.toString());

			} else
				this.setText("");
			return this;

		}

	}

}
