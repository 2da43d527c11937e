// Stand-in for Baidu's weather component (the script at api.map.baidu.com/components): fills each
// <lbs-weather city='…'> element with that city's forecast for today (weather, wind, temperature),
// read from the stand-in server's own /telematics/v3/weather; a city without one shows the reply's status.
(function () {
	function fill(element) {
		var request = new XMLHttpRequest();
		request.open('GET', 'http://api.map.baidu.com/telematics/v3/weather?output=json&location='
				+ encodeURIComponent(element.getAttribute('city')));
		request.onload = function () {
			var reply = JSON.parse(request.responseText);
			if (reply.error != 0) {
				element.textContent = reply.status;
				return;
			}
			var today = reply.results[0].weather_data[0];
			element.textContent = reply.results[0].currentCity + ' ' + today.weather + ' ' + today.wind + ' '
					+ today.temperature;
		};
		request.send();
	}

	document.addEventListener('DOMContentLoaded', function () {
		var elements = document.getElementsByTagName('lbs-weather');
		for (var i = 0; i < elements.length; i++) {
			fill(elements[i]);
		}
	});
})();
