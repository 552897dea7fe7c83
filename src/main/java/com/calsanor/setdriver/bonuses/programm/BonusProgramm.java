/*
 * Runs the bonus catalogue screen: a paged list of bonuses filtered by an optional city and
 * category, plus a line showing the user's bonus card. City and category choices are kept in
 * SettingManager under keys suffixed with DataManager.getUnic(), restored in customViewCreated and
 * written back on change, after which reloadList fetches again. request builds each page's query
 * from those filters and the stored card. The city and category pickers become clickable only
 * after their option lists load from the API. Tapping a bonus opens BonusScreen, and menu items
 * open the journal or a map.
 */
package com.calsanor.setdriver.bonuses.programm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calsanor.setdriver.BigPromoManager;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.ChooseInList;
import com.calsanor.setdriver.MenuScreen.GetBonusValueListener;
import com.calsanor.setdriver.Models.Loc.City;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.CitiesResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.PaginatorListener;
import com.calsanor.setdriver.Utils.SimpleItemDivider;
import com.calsanor.setdriver.Utils.fragments.ScreenWithList;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.bonuses.MapBonuses;
import com.calsanor.setdriver.bonuses.ReceiptManager;
import com.calsanor.setdriver.bonuses.WriteCard;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.api.BonusCategory;
import com.calsanor.setdriver.bonuses.api.BonusesResponse;
import com.calsanor.setdriver.bonuses.api.Card;
import com.calsanor.setdriver.bonuses.api.CategoriesResponse;
import com.calsanor.setdriver.bonuses.journal.FullJournal;
import com.calsanor.setdriver.bonuses.one.BonusScreen;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class BonusProgramm extends ScreenWithList<BonusesResponse>
		implements View.OnClickListener, PaginatorListener, BonusNextClickListener, GetBonusValueListener {

	ArrayList<City> cities = new ArrayList<>();
	ArrayList<BonusCategory> categories = new ArrayList<>();

	private TextView cityText;
	private TextView cityTitle;
	private TextView categoryText;

	private TextView bonusText;

	private View cityContainer;

	/**
	 * null means no city filter, so neither request nor loadCategoryList sends a city.
	 */
	private City cityValue = null;

	private BonusCategory category;

	private BonusAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_bonus_screen, container, false);
	}

	@Override
	protected void customViewCreated(View view, Bundle savedInstanceState) {
		super.customViewCreated(view, savedInstanceState);
		getActivator().setTitle(R.string.title_bonus_programm);

		// A saved city is stored as id|title by the city picker in onClick and rebuilt here with
		// City.parse.
		if (!SettingManager.get("city_bonus" + DataManager.getUnic(), "").isEmpty()) {
			cityValue = new City();
			cityValue.parse(SettingManager.get("city_bonus" + DataManager.getUnic(), ""));
			selectedCity();
		}

		// An empty key stands for all categories: it is the default, matches the first entry
		// loadCategoryList builds, and leaves category out of the request.
		this.category = new BonusCategory(
				SettingManager.get("category_id_bonus" + DataManager.getUnic(), ""),
				SettingManager.get("category_bonus" + DataManager.getUnic(), getString(R.string.title_all_categories)));
		// updateCategory immediately writes the restored or default category back to settings and
		// sets the label and its colour.
		updateCategory();

		recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
		recycler.addItemDecoration(new SimpleItemDivider(getActivity()));

		createList();

		loadCityList();

		loadCategoryList();
	}

	private void loadCategoryList() {
		HashMap<String, String> map = new HashMap<String, String>();
		if (cityValue != null) map.put("city", cityValue.getId());
		Call<CategoriesResponse> call = API.get().getCategories(map);
		call.enqueue(new SDCallback<CategoriesResponse>(null) {
			@Override
			protected void goodResponse(Response<CategoriesResponse> response) {
				// The list is rebuilt with an all-categories entry of empty key at index 0, then
				// the server categories, and the label becomes clickable only after this succeeds.
				// Any exception, such as a null body, is swallowed, so the label keeps its earlier
				// click state.
				try {
					categories.clear();
					BonusCategory all = new BonusCategory("", getString(R.string.title_all_categories));
					categories.add(all);
					categories.addAll(response.body().getCategories());
					categoryText.setOnClickListener(BonusProgramm.this);
				} catch (Exception ignore) {
				}
			}
		});
	}

	private void updateCategory() {
		SettingManager.set("category_id_bonus" + DataManager.getUnic(), category.getKey());
		SettingManager.set("category_bonus" + DataManager.getUnic(), category.getTitle());
		categoryText.setText(category.getTitle());
		// Accent background marks no category filter, dark primary marks an active one.
		categoryText.setBackgroundResource(category.getKey().isEmpty() ? R.color.colorAccent : R.color.colorPrimaryDark);
	}

	private void selectedCity() {
		cityText.setText(cityValue.getTitle());
		cityText.setTextColor(getResources().getColor(android.R.color.white));
		cityTitle.setTextColor(getResources().getColor(android.R.color.white));
		cityContainer.setBackgroundResource(R.color.colorPrimaryDark);
	}

	@Override
	protected boolean notHaveData() {
		return false;
	}

	@Override
	protected void clearList() {
		// Edits the adapter's own list in place; when BigPromoManager allows it, the promo bonus
		// is put back as the first row before new pages are added.
		adapter.getList().clear();
		if (BigPromoManager.isShowInList())
			adapter.getList().add(BigPromoManager.getBonus());
	}

	@Override
	protected void addItems(BonusesResponse items) {
		adapter.addList(items.getBonuses());
	}

	@Override
	protected Call<BonusesResponse> request() {
		// For example, page 2 with a saved city of id 5, no card and no category gives {page=2,
		// city_id=5}; page is the inherited page counter.
		HashMap<String, String> map = new HashMap<>();
		if (!DataManager.getCard().isEmpty())
			map.put("card", DataManager.getCard());
		map.put("page", "" + page);
		if (cityValue != null)
			map.put("city_id", cityValue.getId());
		if (!category.getKey().isEmpty())
			map.put("category", category.getKey());
		return API.get().getBonuses(map);
	}

	@Override
	public void initHolder(View view) {
		super.initHolder(view);
		cityText = view.findViewById(R.id.textCity);
		cityTitle = view.findViewById(R.id.titleCity);
		cityContainer = view.findViewById(R.id.containerCity);
		bonusText = view.findViewById(R.id.textBonus);
		bonusText.setOnClickListener(this);
		categoryText = view.findViewById(R.id.categoryText);
	}

	private void loadCityList() {
		Call<CitiesResponse> call = API.get().getBonusCities();
		call.enqueue(new SDCallback<CitiesResponse>(null) {
			@Override
			protected void goodResponse(Response<CitiesResponse> response) {
				cities.clear();
				cities.addAll(response.body().getCities());
				// The city container opens the picker only once a city list has arrived, so the
				// picker is not offered before the first successful load.
				cityContainer.setOnClickListener(BonusProgramm.this);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the card line is refreshed each time the screen becomes visible
		// again.
		updateCardLine();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.bonus_programm, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.journal) {
			// Without a stored card the user is first asked to enter one, and the journal opens
			// only from the WriteCard callback.
			if (DataManager.getCard().isEmpty()) {
				new WriteCard().setListener(new WriteCard.ChooseCardListener() {
					@Override
					public void setCard() {
						getActivator().activateFragment(
								new FullJournal().setPrevFragment(BonusProgramm.this));
						updateCardLine();
					}
				}).show(getFragmentManager());
			} else {
				getActivator().activateFragment(new FullJournal().setPrevFragment(this));
			}
		} else if (itemId == R.id.map) {
			// The map screen receives the list returned by getList, including a promo row added by
			// clearList.
			getActivator().activateFragment(new MapBonuses().setList(adapter.getList()).setPrevFragment(this));
		}
		return super.onOptionsItemSelected(item);
	}

	private void createList() {
		adapter = new BonusAdapter(getActivity(), this, this);
		recycler.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.containerCity) {
			new ChooseInList().setListener(new MSpinner.OnItemChoose() {
				@Override
				public void chooseItem(int pos, boolean clicked) {
					// Picker position 0 is the header from getDefCityStrings, so entries start at
					// 1; e.g. pos 3 selects cities.get(2).
					cityValue = cities.get(pos - 1);
					selectedCity();
					SettingManager.set("city_bonus" + DataManager.getUnic(),
							cityValue.getId() + "|" + cityValue.getTitle());
					reloadList();
				}
			}, getDefCityStrings(), true).show(getFragmentManager());
		} else if (id == R.id.textBonus) {
			new WriteCard().setListener(new WriteCard.ChooseCardListener() {
				@Override
				public void setCard() {
					updateCardLine();
					reloadList();
				}
			}).show(getFragmentManager());
		} else if (id == R.id.categoryText) {
			new ChooseInList().setListener(new MSpinner.OnItemChoose() {
				@Override
				public void chooseItem(int pos, boolean clicked) {
					// Same one-position shift as for cities; choosing the all-categories row sets
					// an empty key and removes the filter.
					category = categories.get(pos - 1);
					updateCategory();
					reloadList();
				}
			}, getDefCategoriesStrings(), false).show(getFragmentManager());
		}
	}

	private String[] getDefCityStrings() {
		// One slot larger than cities, with the prompt first so picker positions line up with the
		// pos - 1 lookup in onClick.
		String strs[] = new String[cities.size() + 1];
		strs[0] = getString(R.string.ui_city);
		for (int i = 0; i < cities.size(); i++) {
			strs[i + 1] = cities.get(i).getTitle();
		}
		return strs;
	}

	private String[] getDefCategoriesStrings() {
		String strs[] = new String[categories.size() + 1];
		strs[0] = getString(R.string.ui_choose_category);
		for (int i = 0; i < categories.size(); i++) {
			strs[i + 1] = categories.get(i).getTitle();
		}
		return strs;
	}

	private void updateCardLine() {
		// This screen implements GetBonusValueListener; its setValue and setText overloads below
		// write the card details into bonusText.
		ReceiptManager.loadCardInfo(this, this);
	}

	@Override
	public void openBonus(Bonus bonus) {
		getActivator().activateFragment(new BonusScreen().setBonus(bonus));
	}

	@Override
	public boolean onBackPressed() {
		if (getPrevFragment() != null) {
			getActivator().activateFragment(getPrevFragment());
			return true;
		}
		return false;
	}

	@Override
	public void setValue(Card card) {
		bonusText.setText(card.getBalance());
	}

	@Override
	public void setText(int str) {
		bonusText.setText(str);
	}

	@Override
	public void setText(String str) {
		bonusText.setText(str);
	}
}
