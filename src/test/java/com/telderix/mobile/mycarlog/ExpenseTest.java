/*
 * UI and database tests for expense logs and the expense items they point to. openAdd reaches the
 * add form from the main screen. The form lists items in a spinner whose last entry opens
 * ExpenseItemActivity, where a dialog adds or renames items. The tests cover save validation,
 * editing and deleting a log, a renamed item staying on its log, the editor opening once when no
 * items exist, and how ExpenseLogDB orders, names and totals logs. The five default items have ids
 * 1 to 5 in spinner order.
 */
package com.telderix.mobile.mycarlog;

import static com.telderix.mobile.mycarlog.TestUtil.backToMain;
import static com.telderix.mobile.mycarlog.TestUtil.confirm;
import static com.telderix.mobile.mycarlog.TestUtil.menu;
import static com.telderix.mobile.mycarlog.TestUtil.next;
import static com.telderix.mobile.mycarlog.TestUtil.startMain;
import static com.telderix.mobile.mycarlog.TestUtil.texts;
import static com.telderix.mobile.mycarlog.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.db.ExpenseItemDB;
import com.telderix.mobile.mycarlog.db.ExpenseLogDB;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.ExpenseItem;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {

    /**
     * The view holder exists only for a row that has been laid out; otherwise the lookup returns
     * null and this throws.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads each entry through the adapter's toString, so the trailing "add expenses" entry is
     * included.
     */
    private static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            entries.add(adapter.getItem(i).toString());
        }
        return entries;
    }

    /**
     * Presses the main screen's floating button with the pager on index 2, which opens
     * AddExpenseLogActivity.
     */
    private static AddExpenseLogActivity openAdd(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        main.findViewById(R.id.main_fab).performClick();
        return next(main, AddExpenseLogActivity.class);
    }

    @Test
    public void addEditAndDeleteExpense() {
        MainActivity main = startMain();
        AddExpenseLogActivity form = openAdd(main);
        Spinner items = form.findViewById(R.id.add_expense_log_spinner_expenses);
        assertEquals(Arrays.asList("Parking", "Car wash", "Toll", "Tax", "Fine", "add expenses"), entries(items));

        // Position 2 is Toll. Saving with no amount, and then with 0, keeps the form open; the
        // toast asks for an amount above zero.
        items.setSelection(2);
        menu(form, R.id.action_save);
        assertFalse(form.isFinishing());
        assertEquals("Please enter an amount above zero", ShadowToast.getTextOfLatestToast());
        type(form, R.id.add_expense_log_edit_cost, "0");
        menu(form, R.id.action_save);
        assertFalse(form.isFinishing());
        // A positive amount lets the save finish. The row then shows the item name, the cost
        // formatted as $12.50 and the note.
        type(form, R.id.add_expense_log_edit_cost, "12.5");
        type(form, R.id.add_expense_log_edit_note, "bridge");
        menu(form, R.id.action_save);
        assertTrue(form.isFinishing());

        main = backToMain();
        List<String> shown = texts(row(main, R.id.expense_list, 0));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Toll", "$12.50", "bridge")));

        // Tapping a row reopens the form filled from that log, with the cost shown as 12.50.
        // Switching to Tax and 20 updates the same log: after the later delete the list is empty,
        // so no second log was added.
        row(main, R.id.expense_list, 0).performClick();
        form = next(main, AddExpenseLogActivity.class);
        items = form.findViewById(R.id.add_expense_log_spinner_expenses);
        assertEquals("Toll", items.getSelectedItem());
        assertEquals("12.50", ((TextView) form.findViewById(R.id.add_expense_log_edit_cost)).getText().toString());
        items.setSelection(3);
        type(form, R.id.add_expense_log_edit_cost, "20");
        menu(form, R.id.action_save);
        main = backToMain();
        assertTrue(texts(row(main, R.id.expense_list, 0)).containsAll(Arrays.asList("Tax", "$20.00")));

        row(main, R.id.expense_list, 0).performClick();
        form = next(main, AddExpenseLogActivity.class);
        // Deleting asks for confirmation, and afterwards the list has no rows.
        menu(form, R.id.action_delete);
        confirm();
        main = backToMain();
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.expense_list)).getAdapter().getItemCount());
    }

    /**
     * Renames an item directly in the database by reading it, changing its name and saving it back
     * under the same id.
     */
    private static void renameItem(String id, String name) {
        ExpenseItemDB items = new ExpenseItemDB(MyApplication.getContext());
        items.open();
        ExpenseItem item = items.getRecord(id);
        item.name = name;
        items.createUpdateRecord(item);
        items.close();
    }

    @Test
    public void editingKeepsTheRenamedItem() {
        MainActivity main = startMain();
        AddExpenseLogActivity form = openAdd(main);
        ((Spinner) form.findViewById(R.id.add_expense_log_spinner_expenses)).setSelection(1);
        type(form, R.id.add_expense_log_edit_cost, "8");
        menu(form, R.id.action_save);

        // Item 2, the Car wash picked at position 1, is renamed after the log is saved. The edit
        // form must show the new name selected, and saving keeps that name on the log.
        renameItem("2", "Car wash & wax");

        main = backToMain();
        row(main, R.id.expense_list, 0).performClick();
        form = next(main, AddExpenseLogActivity.class);
        assertEquals("Car wash & wax", ((Spinner) form.findViewById(R.id.add_expense_log_spinner_expenses)).getSelectedItem());
        type(form, R.id.add_expense_log_edit_cost, "9");
        menu(form, R.id.action_save);
        main = backToMain();
        assertTrue(texts(row(main, R.id.expense_list, 0)).containsAll(Arrays.asList("Car wash & wax", "$9.00")));
    }

    /**
     * The first fragment of the screen is taken as the item dialog. A null name leaves its text as
     * it is; the button is then clicked, and idle lets the change reach the list.
     */
    private static void dialog(ExpenseItemActivity screen, String name, int button) {
        View root = screen.getSupportFragmentManager().getFragments().get(0).getView();
        if (name != null) {
            ((TextView) root.findViewById(R.id.expense_item_name)).setText(name);
        }
        root.findViewById(button).performClick();
        TestUtil.idle();
    }

    @Test
    public void withNoItemsTheEditorOpensOnceAndSavingAsksForAnItem() {
        MainActivity main = startMain();
        ExpenseItemDB db = new ExpenseItemDB(MyApplication.getContext());
        db.open();
        // All five default items are removed, so opening the add form starts ExpenseItemActivity
        // at once.
        db.deleteAll(new String[]{"1", "2", "3", "4", "5"});
        db.close();
        AddExpenseLogActivity form = openAdd(main);
        Intent editor = shadowOf(form).getNextStartedActivity();
        assertEquals(ExpenseItemActivity.class.getName(), editor.getComponent().getClassName());

        // back from the editor with no item added
        shadowOf(form).receiveResult(editor, Activity.RESULT_CANCELED, null);
        TestUtil.idle();
        // Coming back with nothing added must not open the editor a second time. Saving then asks
        // for an item instead of finishing.
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.add_expense_log_edit_cost, "5");
        menu(form, R.id.action_save);
        assertFalse(form.isFinishing());
        assertEquals("Please pick an expense item", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAndRenameExpenseItems() {
        MainActivity main = startMain();
        AddExpenseLogActivity form = openAdd(main);
        Spinner items = form.findViewById(R.id.add_expense_log_spinner_expenses);
        // Position 5 is "add expenses", which opens the item editor listing the five items.
        items.setSelection(5);
        TestUtil.idle();
        ExpenseItemActivity screen = next(form, ExpenseItemActivity.class);
        RecyclerView list = screen.findViewById(R.id.expenses_item_list_view);
        assertEquals(5, list.getAdapter().getItemCount());

        screen.findViewById(R.id.expenses_item_fab).performClick();
        TestUtil.idle();
        // OK with a name adds the item, giving six.
        dialog(screen, "Insurance", R.id.expense_item_dialog_ok);
        assertEquals(6, list.getAdapter().getItemCount());

        // an empty name, or cancel, adds nothing
        screen.findViewById(R.id.expenses_item_fab).performClick();
        TestUtil.idle();
        dialog(screen, "", R.id.expense_item_dialog_ok);
        screen.findViewById(R.id.expenses_item_fab).performClick();
        TestUtil.idle();
        dialog(screen, "Garage", R.id.expense_item_dialog_cancel);
        assertEquals(6, list.getAdapter().getItemCount());

        // a tap opens the item to rename it
        row(screen, R.id.expenses_item_list_view, 0).performClick();
        TestUtil.idle();
        // The rename dialog opens filled with the current name. OK saves the new name in place, so
        // the count stays at six.
        assertEquals("Parking", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.expense_item_name)).getText().toString());
        dialog(screen, "Parking fee", R.id.expense_item_dialog_ok);
        assertEquals("Parking fee", texts(row(screen, R.id.expenses_item_list_view, 0)).get(0));
        assertEquals(6, list.getAdapter().getItemCount());

        // Finishing the editor and handing its result back to the form makes the form reload its
        // spinner, with the renamed and added items and "add expenses" still last.
        screen.finish();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Parking fee", "Car wash", "Toll", "Tax", "Fine", "Insurance", "add expenses"),
                entries((Spinner) form.findViewById(R.id.add_expense_log_spinner_expenses)));
    }

    @Test
    public void expenseLogsNewestFirstWithTheirItemsName() {
        startMain();
        long carId = MyApplication.getCar().id;
        // Adds three logs on two dates, plus one on item 99, which does not exist.
        DateTime day = new DateTime(2024, 3, 1, 12, 0);
        TestUtil.expense(carId, 1, day.toDate(), 5);
        TestUtil.expense(carId, 3, day.plusDays(2).toDate(), 7.5);
        TestUtil.expense(carId, 2, day.toDate(), 10);
        // an item that no longer exists: the log is left out
        TestUtil.expense(carId, 99, day.plusDays(5).toDate(), 100);

        renameItem("3", "Motorway toll");

        ExpenseLogDB db = new ExpenseLogDB(MyApplication.getContext());
        db.open();
        Car car = db.getRecords("" + carId);
        db.close();
        // Only the three logs with existing items are returned, newest first, with names read from
        // the item table so the rename shows. The total 5 + 7.5 + 10 = 22.5 leaves out the 100 of
        // the dropped log.
        assertEquals(3, car.expenseLogs.size());
        assertEquals("Motorway toll", car.expenseLogs.get(0).name);
        // same date: the later entry first
        assertEquals("Car wash", car.expenseLogs.get(1).name);
        assertEquals("Parking", car.expenseLogs.get(2).name);
        assertEquals(22.5, car.totalExpenseCost, 1e-9);
    }
}
