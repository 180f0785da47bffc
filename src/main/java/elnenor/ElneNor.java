/*
 * Runs a two-panel file manager MIDlet. It builds its LCDUI screens lazily, turns popup-menu picks
 * and screen commands into calls on a FileManagerModel, and shows the results the model sends
 * back. startApp creates the tabbed pair of file panels and the model. After that,
 * menuCommandAction routes by menu id and commandAction routes by which screen sent the command,
 * and both act on the panel selected in panelSet. The editorOpen flag decides which menu tree
 * answers and which screen restoreDisplay returns to. Blocking prompts (confirm, getInputText,
 * getPassword) park the caller's thread in waitForUser until commandAction records the answer and
 * wakes it.
 */
package elnenor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.DisplayHost;
import unnamed.FileAccessException;
import unnamed.FileEntry;
import unnamed.FileListPanel;
import unnamed.FileManagerModel;
import unnamed.ListSettings;
import unnamed.PopupMenu;
import unnamed.ProgressTarget;
import unnamed.ProgressView;
import unnamed.Settings;
import unnamed.SplashCanvas;
import unnamed.TabbedPanel;
import unnamed.TextEditor;

/**
 * Also the CommandListener for every form, box and alert it builds. Each lazy getter registers
 * this as the listener, so commandAction has to compare the displayable's identity to know which
 * screen replied.
 */
public class ElneNor
	extends MIDlet
	implements CommandListener {

	/**
	 * Labels of the root menu. getMainMenu hangs submenus on indexes 0–5 and 7, while picks on 6
	 * (properties) and 8 (exit) reach menuCommandAction as plain root-menu items.
	 */
	private static final String[] mainMenuItems = {"Подключить", "Действия",
		"Правка", "Криптография", "Упаковщик", "Текстовый редактор ",
		"Свойства", "MobyExplorer   ", "Выход"
	};
	private static final String[] connectMenuItems = {"FS телефона",
		"Сервер", "Отключить"
	};
	private static final String[] fileActionItems = {"Назад", "Удалить",
		"Переименовать", "Создать папку", "Обновить"
	};
	private static final String[] editMenuItems = {"Копировать", "Вставить",
		"Закачка", "Домашняя папка", "Выделить все", "Снять все"
	};
	private static final String[] cryptoItems = {"Шифровать", "Дешифровать"};
	private static final String[] textEditorItems = {"Открыть", "Создать",
		"Настройки редактора"
	};
	private static final String[] helpItems = {"Установки", "Регистрация",
		"Помощь", "О программе..."
	};
	private static final String[] newFileTypes = {"Файл", "HTML файл"};
	private static final String[] packerModes = {"GZip", "GUnzip"};
	/**
	 * Parallel to newFileTypes and indexed by the item picked in the new-file submenu: item 0
	 * passes null to editNewFile, item 1 passes "new_file.html".
	 */
	private static final String[] defaultFileNames = {null, "new_file.html"};
	/**
	 * Root of the editor menu tree. Index 5 carries the font submenu; the other items are handled
	 * directly in menuCommandAction while editorOpen is set.
	 */
	private static final String[] editorMenuItems = {"Редактировать",
		"Сохранить", "Сохранить как...", "Сохранить шифрованый",
		"На весь экран", "Установки", "Закрыть"
	};
	private static final String[] fontSettingItems = {"Цвет фона", "Цвет текста",
		"Шрифт", "Стиль", "Размер"
	};
	/**
	 * Parallel to colorValues: the item picked in either colour submenu selects the RGB value at
	 * the same position, e.g. item 3 gives 0x191970.
	 */
	private static final String[] colorNames = {"Черный", "Белый", "Серый",
		"Темно-синий", "Розовый", "Оливковый", "Золотой", "Голубой", "Бардовый",
		"Лимонный"
	};
	private static final int[] colorValues = {0x000000, 0xffffff, 0x5a5a5a,
		0x191970, 0xff9dbf, 0x6b8e23, 0xffd700, 0xb0c4de, 0x8b0000, 0xafff50
	};
	private static final String[] fontFaceNames = {"Системный",
		"Пропорционально", "Моноширинный"
	};
	/**
	 * Parallel to fontFaceNames; fontStyleValues and fontSizeValues pair with their name arrays
	 * the same way. Each value is passed to setFont alone, with -1 in the other two slots.
	 */
	private static final int[] fontFaceValues = {
		Font.FACE_SYSTEM, Font.FACE_PROPORTIONAL, Font.FACE_MONOSPACE
	};
	private static final String[] fontStyleNames = {"Plain", "Жирный",
		"Курсив"
	};
	private static final int[] fontStyleValues = {
		Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC
	};
	private static final String[] fontSizeNames = {"Мелкий", "Средний",
		"Крупный"
	};
	private static final int[] fontSizeValues = {Font.SIZE_SMALL,
		Font.SIZE_MEDIUM, Font.SIZE_LARGE
	};
	private FileManagerModel ftpController = null;
	private DisplayHost mainMenu = null;
	private DisplayHost editorMenu = null;
	private TextEditor editorController = null;
	private ProgressView progressView = null;
	private boolean started = false;
	/**
	 * Two panels at indexes 0 and 1. panelSet.selected picks the one that menu actions work on,
	 * and the same index is handed to the model.
	 */
	private FileListPanel[] fileViews = new FileListPanel[2];
	private TabbedPanel panelSet = null;
	private ListSettings connectionSettings = null;
	/**
	 * confirmResult and inputCancelled are written by commandAction just before userAnswered, and
	 * read by the blocked prompt method once waitForUser returns.
	 */
	private boolean confirmResult = false;
	private boolean inputCancelled = false;
	/**
	 * Set by showAbout; it makes OK on the info form go on to closeInfo.
	 */
	private boolean aboutShown = false;
	/**
	 * Recorded per showError call and read when the error alert's OK arrives; exitOnError is set
	 * only in startApp's unsupported-device branch.
	 */
	private boolean fatalError = false;
	private boolean exitOnError = false;
	private Thread waitingThread = null;
	/**
	 * The entry whose attributes the properties form edits; set by showProperties and cleared by
	 * applyProperties, on cancel too.
	 */
	private FileEntry propertiesFile = null;
	private boolean editorOpen = false;
	/**
	 * Zero until first measured; afterwards it holds what setMaxSize(500) granted, which can be
	 * below 500.
	 */
	private int inputMaxSize = 0;
	/**
	 * Menu ids start as placeholders and are overwritten with the PopupMenu menuId values when
	 * getMainMenu or getEditorMenu builds its tree. editorMainMenuId starts equal to mainMenuId,
	 * but menuCommandAction tests editorOpen before comparing ids.
	 */
	public int mainMenuId = 0;
	public int connectMenuId = 1;
	public int fileActionMenuId = 2;
	public int editMenuId = 3;
	public int cryptoMenuId = 4;
	public int textEditorMenuId = 5;
	public int helpMenuId = 6;
	public int newFileMenuId = 7;
	public int packerMenuId = 8;
	public int editorMainMenuId = 0;
	public int backgroundColorMenuId = 2;
	public int textColorMenuId = 3;
	public int fontFaceMenuId = 4;
	public int fontStyleMenuId = 5;
	public int fontSizeMenuId = 6;
	public Command okCommand;
	public Alert errorAlert;
	public Command backCommand;
	public Alert confirmAlert;
	public Form connectForm;
	public TextField addressField;
	public TextField userField;
	public TextField passwordField;
	public ChoiceGroup anonymousLoginChoice;
	public TextField portField;
	public Command cancelCommand;
	public TextBox inputBox;
	public Form infoForm;
	public StringItem infoItem;
	public Form settingsForm;
	public TextField cacheSizeField;
	public ChoiceGroup settingsChoice;
	public TextField anonPasswordField;
	public Form propertiesForm;
	public StringItem propertiesItem;
	public ChoiceGroup attributesChoice;
	public Form passwordForm;
	public TextField passwordInputField;
	public Form encodingForm;
	public ChoiceGroup encodingChoice;
	public TextField maxSizeField;

	/**
	 * Each screen has its own branch. Back and Cancel act alike wherever both exist: "no" on the
	 * confirm alert, a cancelled answer on the text and password prompts, and discard on the
	 * settings, properties and encoding forms.
	 */
	public void commandAction(final Command command,
		final Displayable displayable) {
		if (displayable == this.confirmAlert) {

			if (command == this.backCommand) {
				this.confirmResult = false;
				this.userAnswered();
				return;
			} else if (command == this.cancelCommand) {
				this.confirmResult = false;
				this.userAnswered();
				return;
			} else if (command == this.okCommand) {
				this.confirmResult = true;
				this.userAnswered();
				return;
			}

		} else if (displayable == this.connectForm) {

			if (command == this.backCommand) {
				this.restoreDisplay();
				return;
			} else if (command == this.okCommand) {
				// Switches back to the menu first; connectToServer then reads the still-existing
				// form fields and starts the session.
				this.restoreDisplay();
				this.connectToServer();
				return;
			}

		} else if (displayable == this.errorAlert) {

			if (command == this.okCommand) {
				// A fatal error blanks the screen. It then ends the MIDlet when exitOnError is
				// set, which is the case where startApp never created the model, or otherwise asks
				// the model to close. A non-fatal error just returns to the current menu.
				if (this.fatalError) {
					Display.getDisplay(ElneNor.this).setCurrent(null);
					if (this.exitOnError) {
						this.dispose();
					} else {
						this.ftpController.close();
					}
				} else {
					this.restoreDisplay();
				}
			}
			return;
		} else if (displayable == this.infoForm) {

			if (command == this.okCommand) {
				this.restoreDisplay();
				// Only the about box chains on to closeInfo; other info screens simply return.
				if (this.aboutShown) {
					this.closeInfo();
				}
				return;
			}

		} else if (displayable == this.inputBox) {

			if (command == this.backCommand) {
				this.inputCancelled = true;
				this.userAnswered();
				return;
			} else if (command == this.cancelCommand) {
				this.inputCancelled = true;
				this.userAnswered();
				return;
			} else if (command == this.okCommand) {
				this.inputCancelled = false;
				this.userAnswered();
				return;
			}

		} else if (displayable == this.propertiesForm) {

			if (command == this.backCommand) {
				this.applyProperties(true);
				return;
			} else if (command == this.cancelCommand) {
				this.applyProperties(true);
				return;
			} else if (command == this.okCommand) {
				this.applyProperties(false);
				return;
			}

		} else if (displayable == this.passwordForm) {

			if (command == this.backCommand) {
				this.inputCancelled = true;
				this.userAnswered();
				return;
			} else if (command == this.cancelCommand) {
				this.inputCancelled = true;
				this.userAnswered();
				return;
			} else if (command == this.okCommand) {
				this.inputCancelled = false;
				this.userAnswered();
				return;
			}

		} else if (displayable == this.settingsForm) {

			if (command == this.backCommand) {
				this.applySettings(true);
				return;
			} else if (command == this.cancelCommand) {
				this.applySettings(true);
				return;
			} else if (command == this.okCommand) {
				this.applySettings(false);
				return;
			}

		} else if (displayable == this.encodingForm) {

			if (command == this.backCommand) {
				this.applyEncoding(true);
				return;
			} else if (command == this.cancelCommand) {
				this.applyEncoding(true);
				return;
			} else if (command == this.okCommand) {
				this.applyEncoding(false);
				return;
			}

		}
	}

	/**
	 * Each lazy getter creates its part once and then reuses it. Several apply and prompt methods
	 * null the field afterwards, so the next getter call builds a fresh instance with default
	 * contents.
	 */
	private Command getOkCommand() {
		if (this.okCommand == null) {
			this.okCommand = new Command("OK", Command.OK, 1);
		}
		return this.okCommand;
	}

	private Alert getErrorAlert() {
		if (this.errorAlert == null) {
			// Uses FOREVER instead of a timeout so the user must press OK, because commandAction
			// decides on OK whether to exit, close or resume.
			this.errorAlert = new Alert("Ошибка", "", null, AlertType.ALARM);
			this.errorAlert.addCommand(this.getOkCommand());
			this.errorAlert.setCommandListener(this);
			this.errorAlert.setTimeout(Alert.FOREVER);
		}
		return this.errorAlert;
	}

	private Command getBackCommand() {
		if (this.backCommand == null) {
			this.backCommand = new Command("Назад", Command.BACK, 2);
		}
		return this.backCommand;
	}

	private Alert getConfirmAlert() {
		if (this.confirmAlert == null) {
			this.confirmAlert = new Alert("Подтверждение", "", null,
				AlertType.CONFIRMATION);
			this.confirmAlert.addCommand(this.getOkCommand());
			this.confirmAlert.addCommand(this.getCancelCommand());
			this.confirmAlert.addCommand(this.getBackCommand());
			this.confirmAlert.setCommandListener(this);
			this.confirmAlert.setTimeout(Alert.FOREVER);
		}
		return this.confirmAlert;
	}

	private Form getConnectForm() {
		if (this.connectForm == null) {
			// The item order here fixes the on-screen order: address, anonymous checkbox, user,
			// password, port.
			this.connectForm = new Form("Подключить", new Item[] {
				this.getAddressField(), this.getAnonymousLoginChoice(),
				this.getUserField(), this.getPasswordField(),
				this.getPortField()
			});
			this.connectForm.addCommand(this.getOkCommand());
			this.connectForm.
				addCommand(this.getBackCommand());
			this.connectForm.
				setCommandListener(this);
		}
		return this.connectForm;
	}

	private TextField getAddressField() {
		if (this.addressField == null) {
			this.addressField = new TextField("Адрес:", "", 120,
				TextField.NON_PREDICTIVE);
		}
		return this.addressField;
	}

	private TextField getUserField() {
		if (this.userField == null) {
			this.userField = new TextField("Пользователь:", "", 120,
				TextField.ANY);
		}
		return this.userField;
	}

	private TextField getPasswordField() {
		if (this.passwordField == null) {
			this.passwordField = new TextField("Пароль:", "", 120,
				TextField.PASSWORD | TextField.NON_PREDICTIVE);
		}
		return this.passwordField;
	}

	private ChoiceGroup getAnonymousLoginChoice() {
		if (this.anonymousLoginChoice == null) {
			// A single-option MULTIPLE group used as a checkbox, read back with isSelected(0).
			this.anonymousLoginChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
				new String[] {
				"Аноним. логин"
			}, new Image[] {
				null
			});
			this.anonymousLoginChoice.setSelectedFlags(new boolean[] {
				false
			});
		}
		return this.anonymousLoginChoice;
	}

	private TextField getPortField() {
		if (this.portField == null) {
			// Five characters allow up to 99999, so connectToServer separately rejects values
			// above 65535.
			this.portField = new TextField("Порт:\n", "21", 5, TextField.NUMERIC);
		}
		return this.portField;
	}

	private Command getCancelCommand() {
		if (this.cancelCommand == null) {
			this.cancelCommand = new Command("Отмена", Command.CANCEL, 2);
		}
		return this.cancelCommand;
	}

	private TextBox getInputBox() {
		if (this.inputBox == null) {
			// Built with ANY constraints; getInputText rebuilds the box when it needs NUMERIC or
			// sentence-caps input.
			this.inputBox = new TextBox("", "", 120, TextField.ANY);
			this.inputBox.addCommand(this.getOkCommand());
			this.inputBox.addCommand(this.getCancelCommand());
			this.inputBox.addCommand(this.getBackCommand());
			this.inputBox.setCommandListener(this);
		}
		return this.inputBox;
	}

	private Form getInfoForm() {
		if (this.infoForm == null) {
			this.infoForm = new Form("", new Item[] {
				this.getInfoItem()
			});
			this.infoForm.addCommand(this.getOkCommand());
			this.infoForm.setCommandListener(this);
		}
		return this.infoForm;
	}

	private StringItem getInfoItem() {
		if (this.infoItem == null) {
			this.infoItem = new StringItem("", "");
		}
		return this.infoItem;
	}

	private Form getSettingsForm() {
		if (this.settingsForm == null) {
			this.settingsForm = new Form("Настройка", new Item[] {
				this.getSettingsChoice(), this.getAnonPasswordField(),
				this.getCacheSizeField()
			});
			this.settingsForm.addCommand(this.getOkCommand());
			this.settingsForm.
				addCommand(this.getBackCommand());
			this.settingsForm.
				addCommand(this.getCancelCommand());
			this.settingsForm.
				setCommandListener(this);
		}
		return this.settingsForm;
	}

	private TextField getCacheSizeField() {
		if (this.cacheSizeField == null) {
			// A two-character limit keeps the typed cache size to two digits, so the byte cast in
			// applySettings receives a small number.
			this.cacheSizeField = new TextField("Размер Кэша",
				"", 2, TextField.NUMERIC);
		}
		return this.cacheSizeField;
	}

	private ChoiceGroup getSettingsChoice() {
		if (this.settingsChoice == null) {
			this.settingsChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
				new String[] {
				"Пассив. режим", "Показ скрытых"
			}, new Image[] {
				null, null
			});
			this.settingsChoice.setSelectedFlags(new boolean[] {
				false, false
			});
		}
		return this.settingsChoice;
	}

	private TextField getAnonPasswordField() {
		if (this.anonPasswordField == null) {
			this.anonPasswordField = new TextField("Аноним. пароль",
				"", 120, TextField.NON_PREDICTIVE);
		}
		return this.anonPasswordField;
	}

	private Form getPropertiesForm() {
		if (this.propertiesForm == null) {
			this.propertiesForm = new Form("Свойства", new Item[] {
				this.getPropertiesItem(), this.getAttributesChoice()
			});
			this.propertiesForm.
				addCommand(this.getOkCommand());
			this.propertiesForm.
				addCommand(this.getBackCommand());
			this.propertiesForm.
				addCommand(this.getCancelCommand());
			this.propertiesForm.
				setCommandListener(this);
		}
		return this.propertiesForm;
	}

	private StringItem getPropertiesItem() {
		if (this.propertiesItem == null) {
			this.propertiesItem = new StringItem("", "");
		}
		return this.propertiesItem;
	}

	private ChoiceGroup getAttributesChoice() {
		if (this.attributesChoice == null) {
			this.attributesChoice = new ChoiceGroup("",
				ChoiceGroup.MULTIPLE, new String[] {
				"Скрытый", "Только чтение"
			}, new Image[] {
				null, null
			});
			this.attributesChoice.setSelectedFlags(new boolean[] {
				false, false
			});
		}
		return this.attributesChoice;
	}

	private Form getPasswordForm() {
		if (this.passwordForm == null) {
			this.passwordForm = new Form("Ввод пароля", new Item[] {
				this.getPasswordInputField()
			});
			this.passwordForm.
				addCommand(this.getOkCommand());
			this.passwordForm.
				addCommand(this.getBackCommand());
			this.passwordForm.
				addCommand(this.getCancelCommand());
			this.passwordForm.
				setCommandListener(this);
		}
		return this.passwordForm;
	}

	private TextField getPasswordInputField() {
		if (this.passwordInputField == null) {
			this.passwordInputField = new TextField("Пароль",
				"", 120, TextField.PASSWORD);
		}
		return this.passwordInputField;
	}

	private Form getEncodingForm() {
		if (this.encodingForm == null) {
			this.encodingForm = new Form("Текстовый редактор ", new Item[] {
				this.getEncodingChoice(), this.getMaxSizeField()
			});
			this.encodingForm.
				addCommand(this.getOkCommand());
			this.encodingForm.
				addCommand(this.getBackCommand());
			this.encodingForm.
				addCommand(this.getCancelCommand());
			this.encodingForm.
				setCommandListener(this);
		}
		return this.encodingForm;
	}

	private ChoiceGroup getEncodingChoice() {
		if (this.encodingChoice == null) {
			// Starts empty. loadEncodings fills it each time the form opens, and applyEncoding
			// discards the instance afterwards, so entries never pile up across visits.
			this.encodingChoice = new ChoiceGroup("Кодировка",
				ChoiceGroup.POPUP, new String[0], new Image[0]);
			this.encodingChoice.setSelectedFlags(new boolean[0]);
		}
		return this.encodingChoice;
	}

	private TextField getMaxSizeField() {
		if (this.maxSizeField == null) {
			// Entered in kilobytes; loadEncodings fills it as editorMaxSize / 1024.
			this.maxSizeField = new TextField("Макс. размер файла (Кб)",
				"", 2, TextField.NUMERIC);
		}
		return this.maxSizeField;
	}

	/**
	 * Builds the whole popup tree once. Each submenu is attached to the root by item index, and
	 * the text-editor submenu gets the new-file menu on its item 1 ("Создать"). The menuId values
	 * read at the end replace the placeholder fields, so menuCommandAction can tell which list a
	 * pick came from.
	 */
	private DisplayHost getMainMenu() {
		if (this.mainMenu == null) {
			this.mainMenu = new DisplayHost(this);
			final PopupMenu rootMenu = new PopupMenu(mainMenuItems, this.mainMenu,
				this);
			this.mainMenu.rootMenu = rootMenu;
			final PopupMenu connectMenu = new PopupMenu(connectMenuItems, this.mainMenu, this);
			rootMenu.setSubmenu(connectMenu, 0);
			final PopupMenu fileActionMenu = new PopupMenu(fileActionItems, this.mainMenu, this);
			rootMenu.setSubmenu(fileActionMenu, 1);
			final PopupMenu editMenu = new PopupMenu(editMenuItems, this.mainMenu, this);
			rootMenu.setSubmenu(editMenu, 2);
			final PopupMenu cryptoMenu = new PopupMenu(cryptoItems, this.mainMenu, this);
			rootMenu.setSubmenu(cryptoMenu, 3);
			final PopupMenu textEditorMenu = new PopupMenu(textEditorItems, this.mainMenu, this);
			rootMenu.setSubmenu(textEditorMenu, 5);
			final PopupMenu helpMenu = new PopupMenu(helpItems, this.mainMenu, this);
			rootMenu.setSubmenu(helpMenu, 7);
			final PopupMenu newFileMenu = new PopupMenu(newFileTypes, this.mainMenu, this);
			textEditorMenu.setSubmenu(newFileMenu, 1);
			final PopupMenu packerMenu = new PopupMenu(packerModes, this.mainMenu, this);
			rootMenu.setSubmenu(packerMenu, 4);
			this.mainMenuId = rootMenu.menuId;
			this.connectMenuId = connectMenu.menuId;
			this.fileActionMenuId = fileActionMenu.menuId;
			this.editMenuId = editMenu.menuId;
			this.cryptoMenuId = cryptoMenu.menuId;
			this.textEditorMenuId = textEditorMenu.menuId;
			this.helpMenuId = helpMenu.menuId;
			this.newFileMenuId = newFileMenu.menuId;
			this.packerMenuId = packerMenu.menuId;
		}
		return this.mainMenu;
	}

	/**
	 * Same pattern for the editor. Both colour submenus share colorNames but get distinct ids,
	 * which is how menuCommandAction knows whether a pick sets the background or the text colour.
	 * Because closeTextEditor drops editorMenu, these ids are reassigned on the next build.
	 */
	private DisplayHost getEditorMenu() {
		if (this.editorMenu == null) {
			this.editorMenu = new DisplayHost(this);
			final PopupMenu rootMenu = new PopupMenu(editorMenuItems, this.editorMenu,
				this);
			this.editorMenu.rootMenu = rootMenu;
			final PopupMenu fontMenu = new PopupMenu(fontSettingItems, this.editorMenu, this);
			rootMenu.setSubmenu(fontMenu, 5);
			final PopupMenu backgroundColorMenu = new PopupMenu(colorNames, this.editorMenu, this);
			fontMenu.setSubmenu(backgroundColorMenu, 0);
			final PopupMenu textColorMenu = new PopupMenu(colorNames, this.editorMenu, this);
			fontMenu.setSubmenu(textColorMenu, 1);
			final PopupMenu fontFaceMenu = new PopupMenu(fontFaceNames, this.editorMenu, this);
			fontMenu.setSubmenu(fontFaceMenu, 2);
			final PopupMenu fontStyleMenu = new PopupMenu(fontStyleNames, this.editorMenu, this);
			fontMenu.setSubmenu(fontStyleMenu, 3);
			final PopupMenu fontSizeMenu = new PopupMenu(fontSizeNames, this.editorMenu, this);
			fontMenu.setSubmenu(fontSizeMenu, 4);
			this.editorMainMenuId = rootMenu.menuId;
			this.backgroundColorMenuId = backgroundColorMenu.menuId;
			this.textColorMenuId = textColorMenu.menuId;
			this.fontFaceMenuId = fontFaceMenu.menuId;
			this.fontStyleMenuId = fontStyleMenu.menuId;
			this.fontSizeMenuId = fontSizeMenu.menuId;
		}
		return this.editorMenu;
	}

	/**
	 * Reads ftpController.settings, so it can only work after startApp has created the model; the
	 * editor receives the model's settings object.
	 */
	private TextEditor getEditorController() {
		if (this.editorController == null) {
			this.editorController = new TextEditor(this.getEditorMenu(), this, "",
				this.ftpController.settings);
		}
		return this.editorController;
	}

	/**
	 * Shows the splash and forces it to paint before the panels are built, so something is on
	 * screen during setup. Both file panels go into one TabbedPanel hosted by the main menu.
	 * Without file-connection support, only the error alert is shown, marked fatal with
	 * exitOnError, so its OK ends the MIDlet.
	 */
	public void startApp() {
		if (this.started) {
			return;
		}
		Config.detectPlatform();
		final Canvas splash = new SplashCanvas("© Example Apps");
		Display.getDisplay(this).setCurrent(splash);
		splash.serviceRepaints();
		sleepMillis(20);
		this.panelSet = new TabbedPanel(this.getMainMenu());
		this.fileViews[0] = new FileListPanel(this.panelSet, this);
		this.fileViews[1] = new FileListPanel(this.panelSet, this);
		this.getMainMenu().setTabs(this.panelSet);
		this.panelSet.addTab(this.fileViews[0]);
		this.panelSet.addTab(this.fileViews[1]);
		if (Config.hasFileConnection()) {
			this.ftpController = new FileManagerModel(this);
			// Panel 0 is connected at once with the same call the "FS телефона" connect item uses;
			// panel 1 stays empty until the user connects it.
			this.ftpController.reconnectPanel(0);
			this.sleepMillis(100);
			// Leaves an about screen in place if showAbout was called during setup.
			if (!this.aboutShown) {
				Display.getDisplay(this).setCurrent(this.getMainMenu());
			}
		} else {
			this.exitOnError = true;
			this.showError("This device does not support the FileConnection API JSR-75. This is needed for MobyFtp to work.\nExiting..",
				true);
		}
	}

	/**
	 * editorOpen selects one of the two menu trees. Within a tree, the menu id picks the handler,
	 * and item is the index into that menu's label array. Items without a case, such as root item
	 * 5 in the editor, fall through with no effect.
	 */
	public void menuCommandAction(final int item, final int menuId) {
		if (this.editorOpen) {

			if (menuId == this.editorMainMenuId) {

				switch (item) {

				case 0:

					// edit, limited to what the input box can hold
					final int from = this.getEditorController().getSelectionStart();
					// For example, a selection from 100 to 900 with a 500-character limit narrows
					// to 100–600, so the edited text fits the input box.
					int to = this.getEditorController().getSelectionEnd();
					if (this.inputMaxSize == 0) {
						// Measured once here if getInputText has not already recorded it.
						this.inputMaxSize = this.getInputBox().setMaxSize(500);
					}
					if ((to - from) > this.inputMaxSize) {
						to = from + this.inputMaxSize;
					}
					this.ftpController.editSelection(from, to);
					break;

				case 1:

					// save
					this.ftpController.saveFile(this.panelSet.selected, false, false);
					break;

				case 2:

					// save as
					this.ftpController.saveFile(this.panelSet.selected, true,
						false);
					break;

				case 3:

					// save encrypted
					this.ftpController.saveFile(this.panelSet.selected, true, true);
					break;

				case 4:

					// fullscreen
					this.getEditorMenu().toggleFullScreen();
					break;

				case 6:

					// close
					this.disposeTextEditor();
					break;

				}
				return;
			}

			if (menuId == this.backgroundColorMenuId) {
				// item is the position in colorNames, mapped through the parallel colorValues
				// array.
				this.getEditorController().setBackgroundColor(
					ElneNor.colorValues[item]);
			} else if (menuId == this.textColorMenuId) {
				this.getEditorController().setTextColor(
					ElneNor.colorValues[item]);
			} else if (menuId == this.fontFaceMenuId) {
				try {
					this.getEditorController().setFont(
						ElneNor.fontFaceValues[item], -1, -1);
				} catch (final FileAccessException ex) {
					this.showError(ex.getMessage());
				}
			} else if (menuId == this.fontStyleMenuId) {
				try {
					this.getEditorController().setFont(-1,
						ElneNor.fontStyleValues[item], -1);
				} catch (final FileAccessException ex) {
					this.showError(ex.getMessage());
				}
			} else if (menuId == this.fontSizeMenuId) {
				try {
					this.getEditorController().setFont(-1, -1,
						ElneNor.fontSizeValues[item]);
				} catch (final FileAccessException ex) {
					this.showError(ex.getMessage());
				}
			}
		} else {

			if (menuId == this.mainMenuId) {

				switch (item) {

				case 6:
					this.showProperties();
					break;

				case 8:
					// Exit blanks the display and leaves shutdown to the model's close.
					Display.getDisplay(this).setCurrent(null);
					this.ftpController.close();
					break;

				}
				return;
			}

			if (menuId == this.connectMenuId) {

				switch (item) {

				case 0:
					this.ftpController.reconnectPanel(this.panelSet.selected);
					break;

				case 1:
					// loadConnectionSettings fills the form only on the first visit; later visits
					// show what was last typed or sent.
					this.loadConnectionSettings();
					Display.getDisplay(this).
						setCurrent(this.getConnectForm());
					break;

				case 2:
					this.ftpController.closePanelAsync(this.panelSet.selected);
					break;

				}
				return;
			}

			if (menuId == this.fileActionMenuId) {

				FileEntry file;
				switch (item) {

				case 0:
					this.ftpController.goUp(this.panelSet.selected);
					break;

				case 1:
					this.deleteSelectedFiles();
					break;

				case 2:
					// Rename acts on the focused entry from getCurrent, not on the
					// multi-selection.
					if ((((file = this.fileViews[this.panelSet.selected].getCurrent())) != null)) {
						this.ftpController.renameFile(file, this.panelSet.selected);
					}
					break;

				case 3:
					this.ftpController.makeDirectory(this.panelSet.selected);
					break;

				case 4:
					this.ftpController.reloadPanel(this.panelSet.selected);
					break;

				}
				return;
			}

			if (menuId == this.editMenuId) {

				FileEntry[] files;
				switch (item) {

				case 0:
					// Copy needs a non-empty selection; a null or empty one returns silently.
					if (((((files = this.fileViews[this.panelSet.selected].getSelectedEntries())) == null) || (files.length == 0))) {
						return;
					}
					this.ftpController.setClipboard(files, this.panelSet.selected);
					break;

				case 1:
					this.ftpController.pasteFiles(this.panelSet.selected);
					break;

				case 2:
					if (((((files = this.fileViews[this.panelSet.selected].getSelectedEntries())) == null) || (files.length == 0))) {
						return;
					}
					// Sends the selected entries from this panel to the other one through the
					// model.
					this.ftpController.transferToOther(this.panelSet.selected, files);
					break;

				case 3:
					this.ftpController.setHomeFolder(this.panelSet.selected);
					break;

				case 4:
					this.fileViews[this.panelSet.selected].setAllSelected(true);
					break;

				case 5:
					this.fileViews[this.panelSet.selected].setAllSelected(false);
					break;

				}
				return;
			}

			if (menuId == this.cryptoMenuId) {

				switch (item) {

				case 0:
					this.cryptFiles(true);
					break;

				case 1:
					this.cryptFiles(false);
					break;

				}
				return;
			}

			if (menuId == this.packerMenuId) {

				switch (item) {

				case 0:
					this.packFiles(true);
					break;

				case 1:
					this.packFiles(false);
					break;

				}
				return;
			}

			if (menuId == this.textEditorMenuId) {

				switch (item) {

				case 0:
					this.openFile();
					break;

				case 2:
					this.loadEncodings();
					Display.getDisplay(this).
						setCurrent(this.getEncodingForm());
					break;

				}
				return;
			}

			if (menuId == this.helpMenuId) {

				switch (item) {

				case 0:
					this.loadSettings();
					Display.getDisplay(this).
						setCurrent(this.getSettingsForm());
					break;

				case 1:
					this.ftpController.registerProduct();
					break;

				case 2:
					this.ftpController.showHelp();
					break;

				case 3:
					this.ftpController.showAbout();
					break;

				}
				return;
			}

			if (menuId == this.newFileMenuId) {
				// The new-file item index picks the default name, null for a plain file.
				this.ftpController.editNewFile(
					ElneNor.defaultFileNames[item], this.panelSet.selected);
				return;
			}

		}
	}

	/**
	 * The custom application property wins over the default; the result is null if the descriptor
	 * defines neither.
	 */
	public String getEncodingProperty() {
		String encoding = this.getAppProperty("Moby-Encoding-Custom");
		if (encoding == null) {
			encoding = this.getAppProperty("MobyEncodingDefault");
		}
		return encoding;
	}

	public void progressBarCancel() {
		// Cancels the running job on whichever progress view is current for the visible screen.
		this.ftpController.cancelJob(this.obtainProgressView());
	}

	/**
	 * A single ProgressView is reused. Each call points it at the editor's or the main menu's
	 * progress target, depending on editorOpen, so progress appears on the screen in use.
	 */
	private ProgressView obtainProgressView() {
		final ProgressTarget target = this.editorOpen
			? this.getEditorMenu().progressTarget
			: this.getMainMenu().progressTarget;
		if (this.progressView == null) {
			this.progressView = new ProgressView(target);
		} else {
			this.progressView.target = target;
		}
		return this.progressView;
	}

	/**
	 * Builds a fresh ListSettings from the form and asks the model to open a session on the
	 * selected panel. Because connectionSettings is now non-null, later visits to the connect form
	 * keep the typed values instead of reloading the last connection.
	 */
	private void connectToServer() {
		this.connectionSettings = null;
		this.connectionSettings = new ListSettings();
		this.connectionSettings.host = this.getAddressField().getString();
		this.connectionSettings.user = this.getUserField().getString();
		this.connectionSettings.password = this.getPasswordField().getString();
		// The port starts from the last connection's. For example, "2121" replaces it, while
		// "70000" or an empty field keeps the old value.
		this.connectionSettings.port = this.ftpController.settings.lastConnection.port;
		try {
			final int port = Integer.parseInt(this.getPortField().getString());

			if (port <= 65535) {
				this.connectionSettings.port = port;
			}
		} catch (final NumberFormatException ex) {
			// keep the previous port
		}
		this.connectionSettings.anonymous = this.getAnonymousLoginChoice().isSelected(0);
		this.ftpController.openSessionAsync(this.connectionSettings,
			this.panelSet.selected);
	}

	/**
	 * Returns to the main menu. Unless cancelled, it writes the checkboxes and the anonymous
	 * password straight into the model's Settings object. setSettings is called only when the
	 * cache size parses; on a bad number the error is shown, but the fields already written stay
	 * in that object. All form parts are dropped, so loadSettings fills fresh ones next time.
	 */
	private void applySettings(final boolean cancel) {
		Display.getDisplay(this).setCurrent(this.getMainMenu());
		Settings settings;
		if (!cancel) {
			settings = this.ftpController.settings;
			settings.passiveMode = this.getSettingsChoice().isSelected(0);
			settings.showHidden = this.getSettingsChoice().isSelected(1);
			settings.anonymousPassword = this.getAnonPasswordField().getString();
			{
				try {
					settings.cacheSize = (byte) Integer.parseInt(this.getCacheSizeField().
						getString());
					this.ftpController.setSettings(settings);
				} catch (final NumberFormatException ex) {
					this.showError("Not an allowed number");
				}
			}
		}
		this.cacheSizeField = null;
		this.settingsChoice = null;
		this.anonPasswordField = null;
		this.settingsForm = null;
	}

	private void applyEncoding(final boolean cancel) {
		Display.getDisplay(this).setCurrent(this.getMainMenu());
		if (!cancel) {
			// Takes the label of the selected entry, which loadEncodings appended from the model's
			// encoding list.
			final String name = this.getEncodingChoice().
				getString(this.getEncodingChoice().getSelectedIndex());
			{
				try {
					// An empty field or a non-number shows an error, and setEncoding is not
					// called.
					final int maxSize = Integer.parseInt(this.getMaxSizeField().
						getString());
					this.ftpController.setEncoding(name, maxSize);
				} catch (final NumberFormatException ex) {
					this.showError("Not an allowed number");
				}
			}
		}
		this.maxSizeField = null;
		this.encodingChoice = null;
		this.encodingForm = null;
	}

	/**
	 * The first checkbox mirrors flag 2, and the second is the inverse of flag 1. The model is
	 * called only when either differs from the entry. For example, an entry with flag 1 set shows
	 * the second box unchecked; checking it clears flag 1 and triggers applyAttributes. Form parts
	 * and propertiesFile are cleared afterwards in every case.
	 */
	private void applyProperties(final boolean cancel) {
		Display.getDisplay(this).setCurrent(this.getMainMenu());
		if (!cancel) {
			if ((this.propertiesFile.hasFlag((byte) 2) != this.getAttributesChoice().
				isSelected(0))
				|| (this.propertiesFile.hasFlag((byte) 1) != (!this.getAttributesChoice().
				isSelected(1)))) {
				this.propertiesFile.setFlag((byte) 2, this.getAttributesChoice().
					isSelected(0));
				this.propertiesFile.setFlag((byte) 1,
					(!this.getAttributesChoice().isSelected(1)));
				this.ftpController.applyAttributes(this.propertiesFile,
					this.panelSet.selected);
			}
		}
		this.attributesChoice = null;
		this.propertiesItem = null;
		this.propertiesForm = null;
		this.propertiesFile = null;
	}

	/**
	 * true comes from item 0 ("GZip") and false from item 1 ("GUnzip"). An empty selection does
	 * nothing.
	 */
	private void packFiles(final boolean compress) {
		FileEntry[] files;
		if (((((files = this.fileViews[this.panelSet.selected].getSelectedEntries())) == null) || (files.length == 0))) {
			return;
		}
		this.ftpController.runCompress(compress, files, this.panelSet.selected);
	}

	/**
	 * Opens the focused entry of the selected panel; nothing happens when the panel has no current
	 * entry.
	 */
	public void openFile() {
		if (this.fileViews[this.panelSet.selected].getCurrent() != null) {
			this.ftpController.openFile(
				this.fileViews[this.panelSet.selected].getCurrent(),
				this.panelSet.selected);
		}
	}

	/**
	 * With nameOnly set, only the file name is updated and repainted. Otherwise the text is
	 * loaded, and on the first open the editor is attached to the editor menu. Full-screen mode is
	 * then toggled to match settings.editorFullScreen, because a freshly built menu may start in
	 * the other mode. Finally the editor becomes the current screen.
	 */
	public void showTextEditor(final StringBuffer text, final String fileName,
		final boolean nameOnly) throws FileAccessException {
		this.getEditorController().fileName = fileName;
		this.getEditorController().repaint();
		if (!nameOnly) {
			this.getEditorController().setText(text);
			if (!this.editorOpen) {

				this.getEditorMenu().setEditor(this.getEditorController());

				if (this.getEditorMenu().isFullScreen() != this.ftpController.settings.editorFullScreen) {
					this.getEditorMenu().toggleFullScreen();

				}
			}
			this.editorOpen = true;
			Display.getDisplay(this).setCurrent(this.getEditorMenu());
			sleepMillis(10);
			System.gc();
		}
	}

	/**
	 * An interrupt just ends the sleep early.
	 */
	private void sleepMillis(final long millis) {
		try {
			Thread.sleep(millis);
		} catch (final InterruptedException ex) {
		}
	}

	/**
	 * Drops both editor objects, so the next showTextEditor builds new ones in their default
	 * state, along with new editor menu ids.
	 */
	public void closeTextEditor() {
		this.editorOpen = false;
		Display.getDisplay(this).setCurrent(this.getMainMenu());
		this.editorController = null;
		this.editorMenu = null;
	}

	private void loadConnectionSettings() {
		if (this.connectionSettings == null) {
			this.connectionSettings = this.ftpController.settings.lastConnection;
			this.getAddressField().setString(this.connectionSettings.host);
			this.getUserField().setString(this.connectionSettings.user);
			this.getPasswordField().setString(this.connectionSettings.password);
			this.getPortField().setString(String.valueOf(this.connectionSettings.port));
			this.getAnonymousLoginChoice().setSelectedIndex(0,
				this.connectionSettings.anonymous);
		}
	}

	/**
	 * Copies the model's current settings into the form parts that applySettings discarded on the
	 * previous visit.
	 */
	private void loadSettings() {
		final Settings settings = this.ftpController.settings;
		this.getSettingsChoice().setSelectedIndex(0, settings.passiveMode);
		this.getSettingsChoice().setSelectedIndex(1, settings.showHidden);
		this.getAnonPasswordField().setString(settings.anonymousPassword);
		this.getCacheSizeField().setString(String.valueOf(settings.cacheSize));
	}

	/**
	 * Selects the entry equal to settings.editorEncoding, or index 0 when none matches. The size
	 * is shown in whole kilobytes; e.g. an editorMaxSize of 65536 shows "64".
	 */
	private void loadEncodings() {
		final String[] encodings = this.ftpController.getEncodings();
		final Settings settings = this.ftpController.settings;
		int selected = 0;
		int i = 0;
		for (; i <= encodings.length - 1; ++i) {
			final int idx = this.getEncodingChoice().append(encodings[i], null);

			if (encodings[i].equals(settings.editorEncoding)) {
				selected = idx;
			}
		}
		this.getEncodingChoice().setSelectedIndex(selected, true);
		this.getMaxSizeField().setString(String.valueOf(this.ftpController.settings.editorMaxSize / 1024));
	}

	public void pauseApp() {
	}

	public void dispose() {
		this.notifyDestroyed();
	}

	/**
	 * The model exists only when startApp found file-connection support, hence the null check.
	 */
	public void destroyApp(final boolean unconditional) {
		if (this.ftpController != null) {
			this.ftpController.close();
		}
	}

	/**
	 * Callback from the model carrying the panel index and the new listing.
	 */
	public void refreshFileSystem(final int panel, final FileEntry[] files,
		final String path) {
		this.fileViews[panel].setEntries(files, path);
	}

	/**
	 * The panel index is derived from the invoking panel: anything other than panel 0 is treated
	 * as panel 1. cdParentDir maps it the same way.
	 */
	public void changeDir(final String path, final FileListPanel invoker) {
		if (invoker == this.fileViews[0]) {
			this.ftpController.changeDirectory(0, path, false);
		} else {
			this.ftpController.changeDirectory(1, path, false);
		}
	}

	public void cdParentDir(final FileListPanel invoker) {
		if (invoker == this.fileViews[0]) {
			this.ftpController.goUp(0);
		} else {
			this.ftpController.goUp(1);
		}
	}

	/**
	 * Deletes the multi-selection of the selected panel; a null or empty selection returns without
	 * asking the model.
	 */
	public final void deleteSelectedFiles() {
		FileEntry[] selected;
		if (((((selected = this.fileViews[this.panelSet.selected].getSelectedEntries())) == null) || (selected.length == 0))) {
			return;
		}
		this.ftpController.deleteFilesAsync(selected, this.panelSet.selected);
	}

	/**
	 * fatalError keeps this call's value until the next showError, and commandAction reads it when
	 * OK is pressed.
	 */
	public void showError(final String message, final boolean fatal) {
		this.fatalError = fatal;
		this.getErrorAlert().setString(message);
		// queued behind the screen changes still pending: MicroEmulator shows
		// setCurrent(Alert, Displayable) at once, before them
		Display.getDisplay(this).setCurrent(this.getErrorAlert());
	}

	public void showError(final String message) {
		this.showError(message, false);
	}

	public void showInfo(final String caption, final String content) {
		this.getInfoForm().
			setTitle(caption);
		this.getInfoItem().setText(content);
		Display.getDisplay(this).setCurrent(this.getInfoForm());
	}

	/**
	 * Same shared view as obtainProgressView; autoShow is passed to setActive on each call.
	 */
	public ProgressView getProgressView(final boolean autoShow) {
		final ProgressView result = this.obtainProgressView();
		result.setActive(autoShow);
		return result;
	}

	/**
	 * Units are chosen by thresholds that mix 1000 and 1024: KB from 1024, MB from 1,024,000 and
	 * GB from 1,024,000,000, each divided by the same base. The fraction is truncated, not
	 * rounded, to digits places. For example, 3000 bytes gives 2.9296875, cut to "2.92 Кб";
	 * 1,536,000 gives "1.5 Мб" because that string is already short enough. Below 1024 the raw
	 * count is printed, e.g. "512 Байт".
	 */
	private String formatSize(final long bytes, final int digits) {
		String units = null;
		double size = bytes;

		if (bytes >= (1000 * 1024 * 1000)) { //GB

			units = " Гб";
			size = (bytes / (1.0 * 1024 * 1000 * 1000));

		} else if (bytes >= (1000 * 1024)) { //MB

			units = " Мб";
			size = (bytes / (1.0 * 1024 * 1000));

		} else if (bytes >= 1024) { //KB

			units = " Кб";
			size = (bytes / (1.0 * 1024));

		} else {
			units = " Байт";
		}

		String sizeStr = null;

		if (units == " Байт") {
			sizeStr = String.valueOf(bytes);
		} else {
			sizeStr = String.valueOf(size);
			int dot = sizeStr.indexOf('.');

			if (dot != -1) {
				// Cuts only when more than digits characters follow the dot.
				if (dot + 1 + digits < sizeStr.length()) {
					sizeStr = sizeStr.substring(0, dot + digits + 1);
				}
			}

		}

		return sizeStr + units;
	}

	public void refreshFavorites(final int panel) {
	}

	/**
	 * Gets the resolved entry and the free space from the model; a free space of -1 omits the
	 * available line. Entries with flag 5 go to the info form, which lists only the owner, group
	 * and permission strings that are non-empty. Other entries go to the properties form, with
	 * checkboxes preset from flags 2 and 1 the same way applyProperties reads them.
	 */
	public void showProperties() {
		if (this.fileViews[this.panelSet.selected].getCurrent() == null) {
			return;
		}
		final FileEntry file = this.ftpController.resolveFile(this.fileViews[this.panelSet.selected].getCurrent(),
			this.panelSet.selected);
		final long space = this.ftpController.getFreeSpace(this.panelSet.selected);
		this.propertiesFile = file;
		final StringBuffer text = new StringBuffer();
		text.append("Имя: ").append(file.name);
		text.append("\nТип:");
		if (file.isDirectory()) {
			text.append("Папка");
		} else {
			text.append("Файл");
		}
		text.append("\nДата:").append(file.modified);
		text.append("\nРазмер:").append(formatSize(file.size, 2));
		if (space != -1) {
			text.append("\nДоступно:").append(formatSize(space, 2));
		}
		// entries with flag 5 are shown read-only, without the attribute editor
		if (file.hasFlag((byte) 5)) {
			if (file.owner.length() != 0) {
				text.append("\nВладелец:").append(file.owner);
			}
			if (file.group.length() != 0) {
				text.append("\nГруппа:").append(file.group);
			}
			if (file.permissionString.length() != 0) {
				text.append("\nPermission: ").append(file.permissionString);
			}
			this.showInfo("Свойства", text.toString());
			return;
		}
		this.getPropertiesItem().setText(text.toString());
		this.getAttributesChoice().setSelectedIndex(0,
			file.hasFlag((byte) 2));
		this.getAttributesChoice().setSelectedIndex(1,
			(!file.hasFlag((byte) 1)));
		Display.getDisplay(this).setCurrent(this.getPropertiesForm());
	}

	public void showAbout(final String about) {
		this.aboutShown = true;
		this.showInfo("О программе", about);
	}

	/**
	 * Resets the about flag, then asks the model to check registration once the about box is
	 * dismissed.
	 */
	private void closeInfo() {
		this.aboutShown = false;
		this.ftpController.checkRegistration();
	}

	/**
	 * Removes OK so the screen cannot be dismissed and blocks the calling thread for delay
	 * milliseconds. It then puts OK back and returns to the current menu without waiting for the
	 * user.
	 */
	public void showNagScreen(final String nag, final long delay) {
		((Displayable) this.getInfoForm()).
			removeCommand(this.getOkCommand());
		this.showInfo("Unregistered", nag);
		sleepMillis(delay);
		((Displayable) this.getInfoForm()).
			addCommand(this.getOkCommand());
		this.restoreDisplay();
	}

	private void cryptFiles(final boolean encryption) {
		FileEntry[] selected;
		if (((((selected = this.fileViews[this.panelSet.selected].getSelectedEntries())) == null) || (selected.length == 0))) {
			return;
		}
		this.ftpController.cryptFiles(encryption, selected, this.panelSet.selected);
	}

	/**
	 * Shows the password form, with a second field when askRepeat is set, and blocks until a
	 * command answers. The entry goes to target[0] and, with askRepeat, the repeat to target[1],
	 * so target then needs two slots. Returns true when the user cancelled. The form is discarded
	 * afterwards, so the extra field does not carry over to the next call.
	 */
	public boolean getPassword(final String caption, final String[] target,
		final boolean askRepeat) {
		this.getPasswordForm().setTitle(caption);
		this.getPasswordInputField().setString("");
		TextField repeatField = null;
		if (askRepeat) {
			repeatField = new TextField("Повторите пароль", "", 120, TextField.PASSWORD);
			this.getPasswordForm().append(repeatField);
		}
		Display.getDisplay(this).setCurrent(this.getPasswordForm());
		System.gc();
		this.waitForUser();
		this.restoreDisplay();
		target[0] = this.getPasswordInputField().getString();
		if (askRepeat) {
			target[1] = repeatField.getString();
		}
		this.passwordInputField = null;
		this.passwordForm = null;
		return this.inputCancelled;
	}

	/**
	 * Blocks until the alert is answered and returns true only for OK.
	 */
	public boolean confirm(final String text) {
		this.getConfirmAlert().setString(text);
		Display.getDisplay(this).setCurrent(this.getConfirmAlert());
		this.waitForUser();
		this.restoreDisplay();
		return this.confirmResult;
	}

	/**
	 * Uses NUMERIC when requireDigits is set and INITIAL_CAPS_SENTENCE otherwise. The box is
	 * rebuilt whenever its constraints differ. Returns null when cancelled. The box is dropped
	 * after every call, so each prompt starts from a newly built one.
	 */
	public String getInputText(final String caption, final String initialValue,
		final boolean requireDigits) {
		this.getInputBox().setString("");
		final int constraints = requireDigits ? TextField.NUMERIC : TextField.INITIAL_CAPS_SENTENCE;
		if (this.getInputBox().getConstraints() != constraints) {
			this.inputBox = null;
			this.getInputBox().setConstraints(constraints);
		}
		this.getInputBox().setTitle(caption);
		// Records the size the implementation granted, which the editor's edit action also uses to
		// limit a selection.
		this.inputMaxSize = this.getInputBox().setMaxSize(500);
		this.getInputBox().setString(initialValue);
		Display.getDisplay(this).setCurrent(this.getInputBox());
		System.gc();
		this.waitForUser();
		this.restoreDisplay();
		final String result = this.inputCancelled ? null : this.getInputBox().getString();
		this.inputBox = null;
		return result;
	}

	// blocks the calling thread until a command handler calls userAnswered()
	private void waitForUser() {
		// Must not run on the thread that delivers commandAction, since that thread has to call
		// userAnswered. An interrupt also ends the wait, leaving the answer fields as they were.
		try {
			this.waitingThread = Thread.currentThread();
			synchronized (this.waitingThread) {
				this.waitingThread.wait();
			}
			this.waitingThread = null;
		} catch (final InterruptedException ex) {
		}
	}

	private void userAnswered() {
		// a second answer may come after the waiting thread went on
		final Thread waiting = this.waitingThread;
		if (waiting != null) {
			synchronized (waiting) {
				waiting.notify();
			}
		}
	}

	/**
	 * Returns to whichever menu host matches editorOpen; every prompt and form handler calls this
	 * once it is done.
	 */
	private void restoreDisplay() {
		if (this.editorOpen) {
			Display.getDisplay(this).setCurrent(this.getEditorMenu());
		} else {
			Display.getDisplay(this).setCurrent(this.getMainMenu());
		}
	}

	/**
	 * Only passes the editor menu's full-screen state to the model. It neither leaves the editor
	 * screen nor resets editorOpen itself.
	 */
	public void disposeTextEditor() {
		this.ftpController.setEditorMode(this.getEditorMenu().
			isFullScreen());
	}
}
