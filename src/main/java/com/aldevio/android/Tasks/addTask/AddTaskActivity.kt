/*
 * Builds a new task through a form whose text fields, date pickers and place pickers write
 * straight into the view model's addTaskItem. onCreate wires the close and save buttons, the input
 * listeners and the LiveData observers, then asks the view model for devices and task priorities.
 * The save button hides itself and calls saveTask; the view model answers either with an error
 * message, which brings the button back and shows a toast, or with the saved TaskData. That
 * TaskData is returned to the caller as JSON under DATA_OBJECT, and the activity then finishes.
 */
package com.aldevio.android.Tasks.addTask

import android.app.Activity
import android.app.DatePickerDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.aldevio.android.R
import com.aldevio.android.Tasks.PlacePickerActivity
import com.aldevio.android.Tasks.PlacePickerData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_add_task_activitty.*
import org.jetbrains.anko.startActivityForResult

class AddTaskActivity : AppCompatActivity() {


	/**
	 * setDate formats every chosen time with this pattern, so every stored time string is 16
	 * characters long: date, a space, then 24-hour time.
	 */
	private val dateFormatFull = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
	private val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
	private val dateFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())


	/**
	 * The view model is fetched lazily through ViewModelProviders, so it is scoped to this
	 * activity and outlives configuration changes.
	 */
	internal val viewModel: AddTaskViewModel by lazy {
		ViewModelProviders.of(this).get(AddTaskViewModel::class.java)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_add_task_activitty)
		setNavigation()
		setListeners()
		// Observers are registered before getDataForEditing, so the device and priority results it
		// requests have receivers waiting.
		setObservers()
		getDataForEditing()
	}

	private fun setObservers() {
		viewModel.observeDevicesList().observe(this, DevicesObserver(this))
		// Because the save click hid fabSave, showing it again here lets the user retry. A null
		// message is shown as the text "null".
		viewModel.observeErrorMessage().observe(this, Observer<String?> {
			val message = it.toString()
			fabSave.show()
			val toast = Toast.makeText(this@AddTaskActivity, message, Toast.LENGTH_SHORT)
			toast.show()
		})
		viewModel.observeTaskPriorities().observe(this, PriorityObserver(this))
		// The launching intent is reused as the result intent, and the saved task travels as a
		// Gson JSON string under DATA_OBJECT.
		viewModel.observeSaveObject().observe(this, Observer<TaskData?> {
			val json = Gson().toJson(it)
			val returnIntent = intent
			returnIntent.putExtra(DATA_OBJECT, json)
			setResult(Activity.RESULT_OK, returnIntent)
			finish()
		})


	}


	private fun getDataForEditing() {
		viewModel.getDevicesList()
		viewModel.getTaskPriorities()
	}

	private fun setListeners() {
		cvBtnTaskPickFromTime.setOnClickListener {
			showDateTimePicker(PICKUP_FROM_TIME)
		}
		cvBtnTaskPickToTime.setOnClickListener {
			showDateTimePicker(PICKUP_TO_TIME)
		}
		cvBtnTaskDeliverFromTime.setOnClickListener {
			showDateTimePicker(DELIVER_FROM_TIME)
		}
		cvBtnTaskDeliverToTime.setOnClickListener {
			showDateTimePicker(DELIVER_TO_TIME)
		}
		cvBtnTaskPickupAddress.setOnClickListener {
			val intent = Intent(this@AddTaskActivity, PlacePickerActivity::class.java)
			startActivityForResult(intent, REQUEST_PICKUP_ADDRESS)
		}
		cvBtnTaskDeliveryAddress.setOnClickListener {
			startActivityForResult<PlacePickerActivity>(REQUEST_DELIVERY_ADDRESS)
		}

		// The whole current text is copied on every change, so comment always mirrors the field;
		// null text is skipped. The same pattern follows for the invoice number and the title.
		etTaskComment.addTextChangedListener(object : TextWatcher {
			override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
				if (text != null) {
					viewModel.addTaskItem.comment = text.toString()
				}
			}

			override fun afterTextChanged(editable: Editable?) {}

			override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
		})

		etTaskInvoiceNumber.addTextChangedListener(object : TextWatcher {
			override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
				if (text != null) {
					viewModel.addTaskItem.invoice_number = text.toString()
				}
			}

			override fun afterTextChanged(editable: Editable?) {}

			override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
		})

		etTaskTitle.addTextChangedListener(object : TextWatcher {
			override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
				if (text != null) {
					viewModel.addTaskItem.title = text.toString()
				}
			}

			override fun afterTextChanged(editable: Editable?) {}

			override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
		})

	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only RESULT_OK is handled; a cancelled pick keeps any address chosen earlier.
		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				REQUEST_PICKUP_ADDRESS -> {
					val result = data?.getStringExtra("pickup_address_info")
					if (result != null) {
						Log.e("data", result)
						val placePickerData = Gson().fromJson<PlacePickerData>(result, PlacePickerData::class.java)
						tvSelectedPickUpAddressValue.text = placePickerData?.address
						viewModel.addTaskItem.pickup_address = placePickerData.address
						// If latLng is null, the safe call yields null, and toString stores the
						// text "null".
						viewModel.addTaskItem.pickup_address_lat = placePickerData.latLng?.latitude.toString()
						viewModel.addTaskItem.pickup_address_lng = placePickerData.latLng?.longitude.toString()
					}
				}
				REQUEST_DELIVERY_ADDRESS -> {
					// Both request codes read the same "pickup_address_info" extra; only the
					// request code decides which address is filled.
					val result = data?.getStringExtra("pickup_address_info")
					if (result != null) {
						Log.e("data", result)
						val placePickerData = Gson().fromJson<PlacePickerData>(result, PlacePickerData::class.java)
						tvSelectedDeliveryAddressValue.text = placePickerData.address
						viewModel.addTaskItem.delivery_address = placePickerData.address
						viewModel.addTaskItem.delivery_address_lat = placePickerData.latLng?.latitude.toString()
						viewModel.addTaskItem.delivery_address_lng = placePickerData.latLng?.longitude.toString()
					}
				}
			}
		}
	}


	private fun setNavigation() {
		fabClose.setOnClickListener {
			this.finish()
		}
		fabSave.setOnClickListener {
			// Hiding the button blocks repeated taps until an error shows it again or success
			// finishes the activity.
			fabSave.hide()
			viewModel.saveTask()
		}
	}

	private fun showDateTimePicker(type: Int) {
		val calendar = Calendar.getInstance(Locale.getDefault())
		val currentYear = calendar.get(Calendar.YEAR)
		val currentMonth = calendar.get(Calendar.MONTH)
		val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
		// The listener receives the same calendar and the type code, so the chosen date can be
		// routed to the right field.
		val dialog = DatePickerDialog(this, DatePickerListener(this, calendar, type), currentYear, currentMonth, currentDay)
		val datePicker = dialog.datePicker
		// minDate is set to the current moment, which stops the user from picking days before
		// today.
		datePicker.minDate = calendar.timeInMillis
		dialog.show()
	}


	/**
	 * Formats the calendar with dateFormatFull and updates one label and its matching addTaskItem
	 * field, chosen by type. A type that matches no constant changes nothing.
	 */
	fun setDate(type: Int, calendar: Calendar) {
		val dateString = dateFormatFull.format(calendar.time)
		when (type) {
			PICKUP_FROM_TIME -> {
				tvPickFromTimeValue.text = dateString
				viewModel.addTaskItem.pickup_time_from = dateString
			}
			PICKUP_TO_TIME -> {
				tvPickToTimeValue.text = dateString
				viewModel.addTaskItem.pickup_time_to = dateString
			}
			DELIVER_FROM_TIME -> {
				tvDeliverFromTimeValue.text = dateString
				viewModel.addTaskItem.delivery_time_from = dateString
			}
			DELIVER_TO_TIME -> {
				tvDeliverToTimeValue.text = dateString
				viewModel.addTaskItem.delivery_time_to = dateString
			}
		}
	}

	/**
	 * The four time codes only need to be distinct for the when in setDate. The two request codes
	 * tell the place-picker results apart.
	 */
	companion object {
		const val PICKUP_FROM_TIME = -44
		const val PICKUP_TO_TIME = -2
		const val DELIVER_FROM_TIME = 1
		const val DELIVER_TO_TIME = 2
		const val DATA_OBJECT = "data_object_save"
		const val REQUEST_PICKUP_ADDRESS = 91
		const val REQUEST_DELIVERY_ADDRESS = 92
	}

}
